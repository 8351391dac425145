/*
 * Calls Aplicacao's server methods the way the screens do, under Robolectric. The server is the
 * one Dispositivo.liga starts from stubs/dados.json. Each test checks the returned result objects
 * and the side effects, either in servidor.dados or in the local SQLite tables. The helpers fix
 * the repeated arguments, so a test varies only the contact or the parameter. The server is
 * stopped after every test, and some tests stop it early to see the unreachable-server messages.
 */
package movi.componentes;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import movi.componentes.bdconcessionaria.DataBase;
import movi.componentes.bdutils.DBLocalOperacoes;
import movi.componentes.bdutils.ERPDataTable;
import movi.host.Dispositivo;
import movi.host.ServidorConcessionaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server calls, through Aplicacao as the screens make them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AplicacaoTest {

    /**
     * servidor.dados is the live data the server answers from; tests edit it between calls to
     * change the next answer.
     */
    private ServidorConcessionaria servidor;
    private Aplicacao app;

    @Before
    public void prepara() throws Exception {
        // A fresh server loaded from the same JSON for every test, so edits made by one test do
        // not carry into the next.
        servidor = Dispositivo.liga("stubs/dados.json");
        // setup() takes the Activity through create, start and resume, giving Aplicacao a live
        // context; the Geral module picks the database that linhas reads.
        app = new Aplicacao(Robolectric.buildActivity(Activity.class).setup().get(), Geral.TModuloApp.Geral);
    }

    @After
    public void encerra() {
        servidor.para();
    }

    /**
     * The dealer follows the contact: 1001 gives revenda 1 and any other contact gives 2, so 1002
     * is looked up under dealer 2. The last flag false leaves CondicoesPagamento null, as the
     * first test checks; the payment test passes true instead.
     */
    private Geral.TBuscaDadosAtendimentoResultado busca(long contato) {
        return app.BuscaDadosAtendimento(0, 1, contato == 1001 ? 1 : 2, contato, 0, 0, true, false, false, null, false);
    }

    /**
     * Always updates appointment 7001 for contact 1001 with O.S. 3301, sending a single named
     * parameter.
     */
    private Geral.TAtualizaAtendimentoResultado atualiza(String nome, String valor) {
        Geral.TParametro p = new Geral.TParametro();
        p.Nome = nome;
        p.Valor = valor;
        return app.AtualizaAtendimento(7001, 1, 1, 1001, 3301, new Geral.TParametro[]{p}, false);
    }

    /**
     * Opens the database under domain "movi" and module Geral and returns the query's integer;
     * used to count the rows BuscaDadosAtendimento wrote locally.
     */
    private int linhas(String sql) {
        SQLiteDatabase db = DataBase.getInstance(app.ctx, "movi", Geral.TModuloApp.Geral).getWritableDatabase();
        return new DBLocalOperacoes(db).ExecutaSQLInteger(sql);
    }

    /**
     * The first fetch writes 2 solicitations with 3 items. After the server keeps only the second
     * solicitation, a new fetch leaves 1 and 1, so each fetch replaces the contact's local rows
     * instead of adding to them.
     */
    @Test
    public void buscaDadosAtendimentoSubstituiSolicitacoesLocais() {
        Geral.TBuscaDadosAtendimentoResultado r = busca(1001);
        assertEquals("Maria Souza", r.DadosAtendimento.NomeClienteAtendimento);
        assertEquals(2, linhas("select count(*) from OFI_SOLICITACAO where CONTATO = 1001"));
        assertEquals(3, linhas("select count(*) from OFI_SOLICITACAO_ITEM"));
        assertEquals(null, r.CondicoesPagamento);

        servidor.dados.Atendimentos.get(0).Solicitacoes = new Geral.TSolicitacao[]{servidor.dados.Atendimentos.get(0).Solicitacoes[1]};
        busca(1001);
        assertEquals(1, linhas("select count(*) from OFI_SOLICITACAO where CONTATO = 1001"));
        assertEquals(1, linhas("select count(*) from OFI_SOLICITACAO_ITEM"));
    }

    /**
     * An unknown contact passes the server's own message through. With the server stopped, the
     * result carries the connection message, and boolean calls like NotificarStatusAtendimento
     * return false and leave the same text in getMensagemErro.
     */
    @Test
    public void chaveDesconhecidaEServidorParadoDaoErroLegivel() {
        Geral.TBuscaDadosAtendimentoResultado r = busca(999);
        assertTrue(r.Erro);
        assertEquals("Atendimento não encontrado.", r.MensagemErro);

        servidor.para();
        r = busca(1001);
        assertTrue(r.Erro);
        assertTrue(r.MensagemErro, r.MensagemErro.startsWith("Não foi possível comunicar com o servidor"));
        assertFalse(app.NotificarStatusAtendimento(1, 1001));
        assertTrue(app.getMensagemErro().startsWith("Não foi possível comunicar com o servidor"));
    }

    /**
     * Value "1" sets a status date and "0" clears it. A known chassi moves the appointment to that
     * vehicle, and an unknown one returns an error.
     */
    @Test
    public void atualizaAtendimentoAplicaCadaParametro() {
        assertFalse(atualiza("OFICINA_STATUS_RECEBIMENTO_VEICULO", "1").DadosAtendimento.DadosAtendimento.DataRecebimento.isEmpty());
        assertTrue(atualiza("OFICINA_STATUS_RECEBIMENTO_VEICULO", "0").DadosAtendimento.DadosAtendimento.DataRecebimento.isEmpty());
        assertFalse(atualiza("OFICINA_STATUS_CONCLUSAO", "1").DadosAtendimento.DadosAtendimento.DataConclusao.isEmpty());
        assertFalse(atualiza("OFICINA_STATUS_HORARIO_CONFIRMADO", "1").DadosAtendimento.DadosAtendimento.DataConfirmacao.isEmpty());
        assertTrue(atualiza("OFICINA_NC", "1").DadosAtendimento.DadosAtendimento.NaoCompareceu);
        assertFalse(atualiza("OFICINA_NC", "0").DadosAtendimento.DadosAtendimento.NaoCompareceu);
        assertEquals("DEF4G56", atualiza("OFICINA_CHASSI_AGENDAMENTO", "9BWBB05U1EP000003").DadosAtendimento.DadosAtendimento.Veiculo.Placa);
        assertTrue(atualiza("OFICINA_CHASSI_AGENDAMENTO", "NAOEXISTE").Erro);

        // An unknown parameter is refused with its name in the message. The fetch after it finds
        // the receipt date still empty, as the earlier "0" call left it.
        Geral.TAtualizaAtendimentoResultado r = atualiza("PARAMETRO_X", "1");
        assertTrue(r.Erro);
        assertEquals("Parâmetro desconhecido: PARAMETRO_X", r.MensagemErro);
        assertTrue(busca(1001).DadosAtendimento.DataRecebimento.isEmpty());
    }

    /**
     * Only with the last flag true does the fetch bring the payment conditions. Sending
     * SOLICITA_PAGAMENTO with condition 2 creates a pending "P" payment of 260.0 carrying that
     * condition's text and a URL of server address + "pagamento/1001".
     */
    @Test
    public void solicitaPagamentoCobraOsItensExternosPelaCondicao() {
        Geral.TBuscaDadosAtendimentoResultado comCondicoes = app.BuscaDadosAtendimento(0, 1, 1, 1001, 0, 0, true, false, false, null, true);
        assertEquals("CODIGO", comCondicoes.CondicoesPagamento.GrupoCampos[0].Campos[0]);

        Geral.TParametro p1 = new Geral.TParametro(), p2 = new Geral.TParametro();
        p1.Nome = "SOLICITA_PAGAMENTO";
        p1.Valor = "1";
        p2.Nome = "CONDICAO_PAGAMENTO";
        p2.Valor = "2";
        Geral.TPagamento pagamento = app.AtualizaAtendimento(7001, 1, 1, 1001, 3301, new Geral.TParametro[]{p1, p2}, false).DadosAtendimento.DadosAtendimento.Pagamentos[0];
        assertEquals("P", pagamento.Situacao);
        assertEquals(260.0, pagamento.Valor, 0.001);
        assertEquals("2x no cartão", pagamento.Condicao);
        assertEquals(servidor.endereco() + "pagamento/1001", pagamento.UrlPagto);
    }

    /**
     * The unfiltered list has 2 entries, and filtering by dealer 2 and contact 1002 finds that
     * client. Consultant 32 reschedules and changes date and consultant, while 99 is refused with
     * a message. Notifying stamps DataNotificacao, and cancelling makes the fetch fail and the
     * list drop to 1.
     */
    @Test
    public void listaReagendaCancelaENotifica() {
        assertEquals(2, app.BuscaListaAgendamentos("", "", "", "", 0, 0, 0, false).Agendamentos.length);
        assertEquals("Carlos Lima", app.BuscaListaAgendamentos("", "", "", "", 1, 2, 1002, false).Agendamentos[0].NomeCliente);

        assertTrue(app.ReagendarServico(1, 1, 1001, "22/12/2026 14:00", "22/12/2026 15:00", 32));
        assertEquals("22/12/2026 14:00", busca(1001).DadosAtendimento.DataAgendamento);
        assertEquals("Paula Reis", busca(1001).DadosAtendimento.NomeConsultor);
        assertFalse(app.ReagendarServico(1, 1, 1001, "22/12/2026 14:00", "22/12/2026 15:00", 99));
        assertEquals("Consultor não encontrado.", app.getMensagemErro());

        assertTrue(app.NotificarStatusAtendimento(1, 1001));
        assertFalse(busca(1001).DadosAtendimento.DataNotificacao.isEmpty());

        assertTrue(app.CancelaAgendamentoDMS(1, 1, 1, 1001, "", ""));
        assertTrue(busca(1001).Erro);
        assertEquals(1, app.BuscaListaAgendamentos("", "", "", "", 0, 0, 0, false).Agendamentos.length);
    }

    /**
     * Action "I" adds a third client with origin C and "E" removes it again. Each ChatNovo call
     * creates a new chat with its own id. A check-in of type "X" is refused and "I" returns the id
     * later found first in Checkins. The downloaded PDF starts with the PDF header, and an unknown
     * check-in id is refused.
     */
    @Test
    public void condutorChatECheckin() throws Exception {
        assertFalse(app.IncluiSocioCondutor("C", "I", 501, 504, "9BWAA05U1DP000001", true).Erro);
        Geral.TCliente[] clientes = busca(1001).Clientes;
        assertEquals("Pedro Alves", clientes[2].Nome);
        assertEquals("C", clientes[2].Origem);
        assertFalse(app.IncluiSocioCondutor("C", "E", 501, 504, "9BWAA05U1DP000001", true).FecharTela);
        assertEquals(2, busca(1001).Clientes.length);

        long chat = app.ChatNovo(0, 1, "Passagem Oficina", 40, 1, 0, 501, null, false, 0, "", 0, 0, 0, 0).IdChat;
        assertTrue(app.ChatNovo(0, 1, "Passagem Oficina", 40, 1, 0, 501, null, false, 0, "", 0, 0, 0, 0).IdChat != chat);

        assertTrue(app.BuscaDadosCheckin(1, 0, 1001, "C", "9BWAA05U1DP000001", 501, "Maria Souza", "X", 55).Erro);
        long checkin = app.BuscaDadosCheckin(1, 0, 1001, "C", "9BWAA05U1DP000001", 501, "Maria Souza", "I", 55).IdCheckin;
        assertEquals(checkin, busca(1001).DadosAtendimento.Checkins[0].Id);

        Geral.TEnviaArquivoResultado arquivo = app.DownloadFile(app.BuscaPdfCheckin(checkin).Url, "Checklist.pdf");
        assertTrue(new String(Files.readAllBytes(new File(arquivo.ArquivoUrl).toPath())).startsWith("%PDF-1.4"));
        assertTrue(app.BuscaPdfCheckin(12345).Erro);
    }

    /**
     * For the chassi up to 20000 km the table gets 3 rows, the first at 10000 km, with statuses R,
     * P and empty. An empty chassi returns false with its message.
     */
    @Test
    public void periodicosTrazemStatusEGravamOEnviado() {
        ERPDataTable dt = new ERPDataTable(app.ctx, app.Modulo);
        assertTrue(app.CalculaPeriodicosDMS(dt, 0, "9BWAA05U1DP000001", 0, 20000, "P", false));
        assertEquals(3, dt.Count());
        assertEquals(10000, dt.get(0).AsInteger("KILOMETRAGEM"));
        assertEquals("R", dt.get(0).AsString("STATUS"));
        assertEquals("P", dt.get(1).AsString("STATUS"));
        assertEquals("", dt.get(2).AsString("STATUS"));

        assertFalse(app.CalculaPeriodicosDMS(new ERPDataTable(app.ctx, app.Modulo), 0, "", 0, 0, "", true));
        assertEquals("Chassi não informado.", app.getMensagemErro());
    }

    /**
     * A second tap with the same tag is refused at once, while another tag is accepted. After the
     * main looper idles one second, the first tag is accepted again.
     */
    @Test
    public void validClickDescartaToqueRepetidoDaMesmaMarca() {
        assertTrue(app.ValidClick("menu"));
        assertFalse(app.ValidClick("menu"));
        assertTrue(app.ValidClick("radio"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.ValidClick("menu"));
    }
}
