/*
 * Drives actAtendimentos under Robolectric against the server from stubs/dados.json, always with
 * TIPO_MODULO=0. The tests check the listed texts and the Intent a tap starts. Server data is
 * edited between lifecycle steps to find when the screen fetches again. Empty and
 * unreachable-server states are also checked.
 */
package movi.componentes.oficina;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import movi.host.Dispositivo;
import movi.host.ServidorConcessionaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appointment list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class actAtendimentosTest {

    private ServidorConcessionaria servidor;
    /**
     * Kept as a controller so a test can step create, start, resume and pause itself.
     */
    private ActivityController<actAtendimentos> tela;

    @Before
    public void prepara() throws Exception {
        servidor = Dispositivo.liga("stubs/dados.json");
    }

    @After
    public void encerra() {
        servidor.para();
    }

    private List<String> textos() {
        return Dispositivo.textos(tela.get());
    }

    /**
     * Tapping the second client starts actDadosAtendimento with module 0, company 1, dealer 2 and
     * contact 1002 as extras.
     */
    @Test
    public void listaOsAtendimentosEAbreOEscolhido() {
        tela = Dispositivo.abre(actAtendimentos.class, "TIPO_MODULO=0");
        assertTrue(textos().containsAll(List.of("Maria Souza", "VW Gol 1.0 ABC1D23", "20/12/2026 08:00", "Carlos Lima", "Kia Sportage KIA2E45", "21/12/2026 10:00")));

        Dispositivo.toca(tela.get(), "Carlos Lima");
        Intent detalhe = shadowOf(tela.get()).getNextStartedActivity();
        assertEquals(actDadosAtendimento.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(0, detalhe.getIntExtra("TIPO_MODULO", -1));
        assertEquals(1, detalhe.getIntExtra("EMPRESA", 0));
        assertEquals(2, detalhe.getIntExtra("REVENDA", 0));
        assertEquals(1002L, detalhe.getLongExtra("CONTATO", 0));
    }

    /**
     * The name changes after create but before the first resume, yet the first resume still shows
     * the old one: the list is loaded at create, not on the first resume. Only after pause and
     * resume does the new name appear.
     */
    @Test
    public void recarregaAoVoltarENaoNaPrimeiraVez() {
        tela = Robolectric.buildActivity(actAtendimentos.class, Dispositivo.intent(actAtendimentos.class, "TIPO_MODULO=0")).create();
        Dispositivo.aguarda();
        servidor.dados.Atendimentos.get(1).DadosAtendimento.NomeClienteAtendimento = "Carlos A. Lima";
        tela.start().resume().visible();
        Dispositivo.aguarda();
        assertTrue(textos().contains("Carlos Lima"));

        tela.pause().resume();
        Dispositivo.aguarda();
        assertTrue(textos().contains("Carlos A. Lima"));
    }

    @Test
    public void fecha() {
        tela = Dispositivo.abre(actAtendimentos.class, "TIPO_MODULO=0");
        Dispositivo.toca(tela.get(), "Fechar");
        assertTrue(tela.get().isFinishing());
    }

    /**
     * Clearing the server's list gives the empty message, and a stopped server gives the
     * connection message on a newly opened screen.
     */
    @Test
    public void listaVaziaEServidorParado() {
        servidor.dados.Atendimentos.clear();
        tela = Dispositivo.abre(actAtendimentos.class, "TIPO_MODULO=0");
        assertTrue(textos().contains("Nenhum atendimento encontrado."));

        servidor.para();
        tela = Dispositivo.abre(actAtendimentos.class, "TIPO_MODULO=0");
        assertTrue(textos().stream().anyMatch(t -> t.startsWith("Não foi possível comunicar com o servidor")));
    }
}
