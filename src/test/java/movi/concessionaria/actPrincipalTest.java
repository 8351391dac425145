/*
 * Drives the customer main menu, actPrincipal, under Robolectric against a local server loaded
 * from stubs/dados.json. Each test edits the shared settings or the server's data and then calls
 * abre, which saves the settings before building the screen. After that, taps go through
 * Dispositivo, which waits for worker threads and the main looper. Started screens are read from
 * the activity shadow's queue, which each read consumes. The server is started before each test
 * and stopped after it, so no data carries over.
 */
package movi.concessionaria;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import movi.componentes.Geral;
import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.objetos.actNavegador;
import movi.host.Dispositivo;
import movi.host.ServidorConcessionaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer app's main menu, through its launcher as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class actPrincipalTest {

    private ServidorConcessionaria servidor;
    /**
     * This is the same object as servidor.dados.Configuracoes, so an edit here also changes the
     * server's data, and it reaches the app only once grava saves it.
     */
    private Geral.TConfiguracoes config;
    /**
     * Replaced on every abre, and by the second build in the radio test.
     */
    private actPrincipal act;

    @Before
    public void prepara() throws Exception {
        // liga points the settings' URLServidor at the new server's free port and saves them as
        // the app's.
        servidor = Dispositivo.liga("stubs/dados.json");
        config = servidor.dados.Configuracoes;
    }

    @After
    public void encerra() {
        servidor.para();
    }

    private void abre() {
        // The save must come before the build because the screen reads the settings while it
        // starts. Dispositivo.abre returns only after worker threads finish.
        Dispositivo.grava(config);
        act = Dispositivo.abre(actPrincipal.class, "").get();
    }

    private void toca(String... textos) {
        // Dispositivo.toca throws AssertionError when no visible view shows the exact text, so
        // each tap also checks that the tile is on screen.
        for (String texto : textos) Dispositivo.toca(act, texto);
    }

    private boolean mostra(String texto) {
        // Matches a whole TextView text, not a substring, so "Maria Souza\n1250 pontos" must be
        // one view's full text.
        return Dispositivo.textos(act).contains(texto);
    }

    /** Taps the tile and gives the screen it opened. */
    private Intent abreBloco(String texto) {
        toca(texto);
        // Pops the oldest start not yet read, or null when the tap started nothing. A start left
        // unread would be returned to the next caller.
        return shadowOf(act).getNextStartedActivity();
    }

    private String tela(Intent intent) {
        // Works only for explicit intents; the store intent in versaoNovaAbreALoja has no
        // component and is checked by its data instead.
        return intent.getComponent().getClassName();
    }

    @Test
    public void inicioMostraAsMarcasEOsBlocosDasConfiguracoes() {
        abre();
        assertTrue(Dispositivo.textos(act).containsAll(List.of("Volkswagen", "Kia", "Honda Motos", "Peças", "Seminovos", "Venda Direta", "Seguros", "Cartão Fidelidade")));
        assertFalse(mostra("Ford"));
        assertFalse(mostra("Consórcio"));

        // Second round on the same test: a type "M" dealer of group 14, no parts URL, no used
        // cars, and an added offer of Tipo 12. Reopening must swap those tiles.
        config.IdEmpresaGrupo = 14;
        config.TipoConcessionaria = "M";
        config.URLPecas = "";
        config.ExibeSeminovos = false;
        ServidorConcessionaria.Oferta parceiros = new ServidorConcessionaria.Oferta();
        parceiros.Tipo = 12;
        servidor.dados.Ofertas.add(parceiros);
        abre();
        assertTrue(mostra("Amigos Chevrolet"));
        assertTrue(mostra("Minhas Motos"));
        assertFalse(mostra("Peças"));
        assertFalse(mostra("Seminovos"));
    }

    @Test
    public void cadaBlocoAbreSuaTelaComSeusDados() {
        abre();
        assertEquals("VW", abreBloco("Volkswagen").getStringExtra("MARCA"));
        assertEquals("HOND", abreBloco("Honda Motos").getStringExtra("MARCA"));
        Intent pecas = abreBloco("Peças");
        assertEquals(config.URLPecas, pecas.getStringExtra("URL"));
        assertEquals("Peças", pecas.getStringExtra("TITULO"));
        // The default 0 makes a returned 1 prove the extra was set.
        assertEquals(1, abreBloco("Notificações").getIntExtra("TIPO_MODULO", 0));
        assertEquals("movi.componentes.correio.actCorreio", tela(abreBloco("Central de Mensagens")));
        Intent lojas = abreBloco("Nossas Lojas");
        assertEquals(501L, lojas.getLongExtra("ID_CLIENTE_DMS", 0));
        assertFalse(lojas.getBooleanExtra("SELECAO_REVENDA", true));
        assertEquals("movi.concessionaria.telas.actSobre", tela(abreBloco("Sobre o App")));
        toca("Seminovos");
        // Seminovos starts for a result, so it lands in the for-result queue and is checked by its
        // request code instead.
        assertEquals(1022, shadowOf(act).getNextStartedActivityForResult().requestCode);
        // Pairs of tile text and offer number; for example Seguros must open the browser at
        // endereco() + "ofertas/10" titled "Seguros".
        for (Object[] oferta : new Object[][]{{"Ofertas", 7}, {"Seguros", 10}, {"Venda Direta", 2}}) {
            Intent intent = abreBloco((String) oferta[0]);
            assertEquals(actNavegador.class.getName(), tela(intent));
            assertEquals(servidor.endereco() + "ofertas/" + oferta[1], intent.getStringExtra("URL"));
            assertEquals(oferta[0], intent.getStringExtra("TITULO"));
        }
        toca("Cartão Fidelidade");
        // This tile shows the card in place instead of starting a screen.
        assertTrue(mostra("Maria Souza\n1250 pontos"));
    }

    @Test
    public void telasDoClientePedemOCpf() {
        config.CPF = "";
        // With anonymous access the CPF check is not reached; the tap goes to the registration
        // screen.
        config.AcessoAnonimo = true;
        abre();
        toca("Meus Veículos");
        assertTrue(mostra("Meu Cadastro"));

        config.AcessoAnonimo = false;
        abre();
        for (String bloco : new String[]{"Meus Veículos", "Agendar Serviço", "Histórico da Oficina", "Acompanhar Serviço", "Acompanhar Entrega", "Notas Fiscais"}) {
            toca(bloco);
            assertTrue(bloco, mostra("Informe seu CPF"));
            assertNull(shadowOf(act).getNextStartedActivity());
            // Closes the CPF prompt so that the next tile's text is reachable on the screen.
            toca("Cancelar");
        }
        toca("Meus Veículos");
        // digita finds the input by its hint "CPF".
        Dispositivo.digita(act, "CPF", "123.456.789-09");
        toca("Salvar");
        Intent veiculos = abreBloco("Meus Veículos");
        assertEquals("movi.componentes.veiculo.actVeiculo", tela(veiculos));
        // The default 0 makes 3 a value the app supplied.
        assertEquals(3, veiculos.getIntExtra("ID_EMPRESA_GRUPO", 0));
        assertEquals("movi.componentes.agenda.actAgendamentos", tela(abreBloco("Agendar Serviço")));
        // The default -1 keeps a real 0 from the next line distinguishable from a missing extra.
        assertEquals(1, abreBloco("Histórico da Oficina").getIntExtra("TIPO_SITUACAO_OS", -1));
        assertEquals(0, abreBloco("Acompanhar Serviço").getIntExtra("TIPO_SITUACAO_OS", -1));
        assertEquals("movi.concessionaria.entrega.actAcompanhaEntrega", tela(abreBloco("Acompanhar Entrega")));
    }

    @Test
    public void notasFiscaisAtrasDaBiometria() {
        abre();
        // One call taps both in order: dismissing the identity check must start nothing.
        toca("Notas Fiscais", "Cancelar");
        assertNull(shadowOf(act).getNextStartedActivity());
        toca("Notas Fiscais");
        assertTrue(mostra("Verificação de Identidade"));
        Intent notas = abreBloco("Confirmar");
        assertEquals("movi.componentes.cliente.actNotasFiscais", tela(notas));
        assertEquals(1, notas.getIntExtra("TIPO_MODULO", 0));
    }

    /**
     * Writes a conversation row straight into the app's CHAT_CAPA table, so the screen finds it
     * without the server.
     */
    private void chat(long id, String arquivo, int pendentes) {
        ContentValues v = new ContentValues();
        v.put("ID", id);
        v.put("NOME_USUARIO", "ROBERTO DIAS");
        v.put("ASSUNTO", "Revisão do Gol");
        v.put("ARQUIVO_URL", arquivo);
        v.put("QTD_PENDENTE", pendentes);
        DataBase.getInstance(RuntimeEnvironment.getApplication(), "movi", Geral.TModuloApp.Concessionaria).getWritableDatabase().insert("CHAT_CAPA", null, v);
    }

    @Test
    public void blocoDeChatPorCadastroEConversas() {
        config.AcessoAnonimo = true;
        abre();
        toca("Atendimento Online");
        assertTrue(mostra("Meu Cadastro"));
        toca("Cancelar");

        config.AcessoAnonimo = false;
        config.Email = "";
        // Saved without reopening: the running screen rereads the settings when the tile is
        // tapped.
        Dispositivo.grava(config);
        toca("Atendimento Online");
        assertTrue(mostra("Complete seu cadastro"));
        toca("Cancelar");

        config.Email = "maria@exemplo.com.br";
        Dispositivo.grava(config);
        Intent novo = abreBloco("Atendimento Online");
        assertEquals("movi.componentes.telas.actNovoAtendimento", tela(novo));
        assertEquals(501L, novo.getLongExtra("ID_CLIENTE", 0));
        assertEquals(0, novo.getIntExtra("ID_EMPRESA_GRUPO", -1));
        // Once a conversation row exists, the same tile opens the chat list instead of a new-chat
        // screen.
        chat(5, null, 0);
        assertEquals("movi.concessionaria.chat.actChatPrincipal", tela(abreBloco("Atendimento Online")));
    }

    @Test
    public void cartaoDoChatComConversaPendente() {
        // A conversation with 0 pending gives no card; with 2 pending the card shows the first
        // name "Roberto", the subject and the count.
        chat(4, null, 0);
        abre();
        assertFalse(mostra("Roberto"));
        chat(5, null, 2);
        abre();
        assertTrue(Dispositivo.textos(act).containsAll(List.of("Roberto", "Revisão do Gol", "2")));
        ImageView foto = act.findViewById(concessionaria.R.id.menuimgUser);
        // With a null ARQUIVO_URL the card shows the default user drawable.
        assertEquals(concessionaria.R.drawable.ic_user_2, shadowOf(foto.getDrawable()).getCreatedFromResId());
        assertEquals(5L, abreBloco("Revisão do Gol").getLongExtra("ID_CHAT", 0));
    }

    @Test
    public void politicaDePrivacidadeSegraBlocoAteSerAceita() {
        config.PoliticaAceita = false;
        abre();
        toca("Sobre o App");
        assertTrue(mostra("Política de Privacidade"));
        // While the policy is unaccepted, the tile shows the policy instead of opening its screen.
        assertNull(shadowOf(act).getNextStartedActivity());
        toca("Aceitar");
        assertEquals("movi.concessionaria.telas.actSobre", tela(abreBloco("Sobre o App")));
    }

    @Test
    public void radioTocaParaEOEstadoVemDoServico() {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here the
        // duration is 1000 ms and the preparation delay 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(config.URLRadio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        abre();
        toca("Rádio\nMovi");
        assertTrue(Dispositivo.radio.isplaying());
        // A fresh screen on the same application reuses Dispositivo.radio, so its icon can only
        // come from the service's state.
        act = Dispositivo.abre(actPrincipal.class, "").get();
        ImageView estado = act.findViewById(concessionaria.R.id.imgPlayerStatus);
        assertEquals(componentes.R.drawable.ic_pause, shadowOf(estado.getDrawable()).getCreatedFromResId());
        toca("Rádio\nMovi");
        assertFalse(Dispositivo.radio.isplaying());
        // estado belongs to the second screen, so the icon must follow the service when it stops.
        assertEquals(componentes.R.drawable.ic_play, shadowOf(estado.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void radioComPortaESemCaminhoBuscaAMusicaSemCair() {
        // A URL with a port and no path.
        config.URLRadio = "http://127.0.0.1:8000";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(config.URLRadio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        abre();
        List<Throwable> erros = new ArrayList<>();
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread. The previous handler is restored in finally so that
        // later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, erro) -> erros.add(erro));
        try {
            toca("Rádio\nMovi");
            // Twelve seconds of main-looper time, so that delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            Dispositivo.aguarda();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
        }
        // Comparing with an empty list prints any collected errors on failure.
        assertEquals(List.of(), erros);
    }

    @Test
    public void versaoNovaAbreALoja() {
        abre();
        assertFalse(mostra("Nova versão disponível"));
        // A higher app version on the server shows the update banner on the next open.
        servidor.dados.VersaoApp = 2;
        abre();
        Intent loja = abreBloco("Nova versão disponível");
        assertEquals("market://details?id=movi.concessionaria", loja.getDataString());
    }

    private String contador(int id) {
        android.widget.TextView lbl = act.findViewById(id);
        // GONE and INVISIBLE both count as "oculto".
        return lbl.getVisibility() == View.VISIBLE ? lbl.getText().toString() : "oculto";
    }

    @Test
    public void contadoresDoCliente() {
        abre();
        // Counts from the default data file for customer 501.
        assertEquals("0", contador(concessionaria.R.id.layMenulblQtdHistorico));
        assertEquals("2", contador(concessionaria.R.id.layMenulblQtdVeiculos));
        assertEquals("oculto", contador(concessionaria.R.id.layMenulblQtdAgendamentos));
        assertEquals("1", contador(concessionaria.R.id.layMenulblQtdOsAndamento));

        // Setting situation "9" on the first service and moving the second to customer 501 shifts
        // the counts: history 0→1, appointments hidden→1, in-progress 1→hidden.
        servidor.dados.Atendimentos.get(0).DadosAtendimento.OsDMS.SituacaoOs = "9";
        servidor.dados.Atendimentos.get(1).IdClienteDMS = 501;
        abre();
        assertEquals("1", contador(concessionaria.R.id.layMenulblQtdHistorico));
        assertEquals("1", contador(concessionaria.R.id.layMenulblQtdAgendamentos));
        assertEquals("oculto", contador(concessionaria.R.id.layMenulblQtdOsAndamento));
    }

    @Test
    public void cadastroFechadoSemConexaoFechaOApp() {
        abre();
        config.TipoConcessionaria = "M";
        Dispositivo.grava(config);
        // With a name saved, closing registration returns to the menu, which now reflects the
        // saved type "M".
        toca("Meu Cadastro", "Cancelar");
        assertTrue(mostra("Minhas Motos"));
        assertFalse(act.isFinishing());

        config.Nome = "";
        // With an empty name, closing registration finishes the activity.
        abre();
        toca("Meu Cadastro", "Cancelar");
        assertTrue(act.isFinishing());
    }
}
