package movi.componentes.oficina;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import componentes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.objetos.actNavegador;
import movi.host.Dispositivo;
import movi.host.ServidorConcessionaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appointment screen's jobs, tapped as a user does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class actDadosAtendimentoTest {

    private ServidorConcessionaria servidor;
    private actDadosAtendimento act;

    @Before
    public void prepara() throws Exception {
        servidor = Dispositivo.liga("stubs/dados.json");
    }

    @After
    public void encerra() {
        servidor.para();
    }

    /** 1001 has an open O.S.; 1002 has none, a check-in and a lead chat. */
    private void abre(long contato, int modulo) {
        Dispositivo.grava(servidor.dados.Configuracoes);
        act = Dispositivo.abre(actDadosAtendimento.class, "TIPO_MODULO=" + modulo + ",EMPRESA=1,REVENDA=" + (contato - 1000) + ",CONTATO=" + contato + "L").get();
    }

    private void abre(long contato) {
        abre(contato, 0);
    }

    private void toca(String... textos) {
        for (String texto : textos) Dispositivo.toca(act, texto);
    }

    private boolean mostra(String texto) {
        return Dispositivo.textos(act).contains(texto);
    }

    private Geral.TDadosAtendimento estado(long contato) {
        return servidor.dados.Atendimentos.get((int) contato - 1001).DadosAtendimento;
    }

    private Intent proxima() {
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void abreComAsAbasDoAtendimento() {
        abre(1001);
        List<String> textos = Dispositivo.textos(act);
        assertTrue(textos.toString(), textos.containsAll(List.of("Linha do Tempo", "Solicitações", "Veículo", "Maria Souza", "O.S. 3301 em andamento")));

        servidor.dados.Configuracoes.TipoConcessionaria = "C";
        abre(1001, 1);
        assertFalse(mostra("Solicitações"));
        assertTrue(mostra("Caminhão"));
    }

    @Test
    public void servidorParadoMostraOErroEFecha() {
        servidor.para();
        abre(1001);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Não foi possível comunicar com o servidor"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void atualizaEFecha() {
        abre(1001);
        estado(1001).NomeClienteAtendimento = "Maria S. Souza";
        Dispositivo.toca(act.findViewById(R.id.btnSettings));
        assertTrue(mostra("Maria S. Souza"));
        toca("Fechar");
        assertTrue(act.isFinishing());
    }

    @Test
    public void confirmaHorario() {
        abre(1001);
        toca("Confirmar horário");
        assertTrue(mostra("Confirma o horário agendado?"));
        toca("OK");
        assertTrue(mostra("Horário confirmado com sucesso!"));
        assertFalse(estado(1001).DataConfirmacao.isEmpty());
    }

    @Test
    public void recebimentoMarcaEDesmarca() {
        abre(1002);
        toca("Receber veículo", "OK");
        assertFalse(estado(1002).DataRecebimento.isEmpty());
        toca("Desmarcar recebimento");
        assertTrue(mostra("Desmarcar o recebimento do veículo?"));
        toca("OK");
        assertTrue(estado(1002).DataRecebimento.isEmpty());
    }

    @Test
    public void conclusaoMarcaEDesmarca() {
        abre(1001);
        toca("Concluir serviços");
        assertTrue(mostra("Confirma a conclusão dos serviços?"));
        toca("OK");
        assertFalse(estado(1001).DataConclusao.isEmpty());
        toca("Retornar serviços para andamento", "OK");
        assertTrue(estado(1001).DataConclusao.isEmpty());
    }

    @Test
    public void naoCompareceuEReabre() {
        abre(1002);
        toca("Não compareceu", "OK");
        assertTrue(estado(1002).NaoCompareceu);
        assertTrue(mostra("Cliente não compareceu"));
        toca("Reabrir agendamento", "OK");
        assertFalse(estado(1002).NaoCompareceu);
    }

    @Test
    public void cancelaEFecha() {
        abre(1002);
        toca("Cancelar agendamento", "OK");
        assertTrue(servidor.dados.Atendimentos.get(1).Cancelado);
        assertTrue(mostra("Agendamento cancelado com sucesso."));
        toca("OK");
        assertTrue(act.isFinishing());
    }

    @Test
    public void notificaCliente() {
        abre(1001);
        toca("Notificar cliente");
        assertEquals("Status enviado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertFalse(estado(1001).DataNotificacao.isEmpty());
    }

    @Test
    public void contatoPorWhatsAppOuTelefone() {
        abre(1001);
        toca("Contato com o cliente", "WhatsApp");
        assertEquals("whatsapp://send?phone=5511987654321&text=", proxima().getDataString());
        toca("Contato com o cliente", "Telefone");
        Intent discar = proxima();
        assertEquals(Intent.ACTION_DIAL, discar.getAction());
        assertEquals("tel:11987654321", discar.getDataString());
    }

    @Test
    public void conversaDoLeadExistenteOuCriada() {
        abre(1002);
        toca("Conversa com o cliente");
        Intent lead = proxima();
        assertEquals("movi.admin.leads.actLeadConversa", lead.getComponent().getClassName());
        assertEquals(8001, lead.getLongExtra("ID_CHAT", 0));

        abre(1001);
        toca("Conversa com o cliente");
        assertEquals(9000, proxima().getLongExtra("ID_CHAT", 0));
        assertEquals(List.of(9000L), servidor.dados.Chats);
    }

    @Test
    public void checklistExistenteOuCriado() {
        abre(1002);
        toca("Checklist do veículo");
        Intent checkin = proxima();
        assertEquals(actCheckin.class.getName(), checkin.getComponent().getClassName());
        assertEquals(700, checkin.getLongExtra("ID_CHECKIN", 0));

        abre(1001);
        toca("Checklist do veículo", "Interno");
        assertEquals("I", estado(1001).Checkins[0].Tipo);
        assertEquals(estado(1001).Checkins[0].Id, proxima().getLongExtra("ID_CHECKIN", 0));
    }

    @Test
    public void abrePdfDoChecklist() {
        abre(1002);
        toca("Abrir PDF do checklist");
        Intent ver = proxima().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", ver.getType());
        assertTrue(new File(act.getFilesDir(), "Checklist.pdf").length() > 0);
    }

    @Test
    public void compartilhaPdfAoConcluirODownload() {
        abre(1002);
        toca("Compartilhar PDF do checklist");
        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = ReflectionHelpers.getField(act, "downloadID");
        assertEquals(servidor.endereco() + "pdf/700", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

        act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Dispositivo.aguarda();
        Intent envio = proxima().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertTrue(envio.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://movi.concessionaria.arquivos/"));
    }

    @Test
    public void solicitaPagamentoEPagaAOs() {
        abre(1001);
        toca("Solicitações", "Solicitar Pagamento", "2x no cartão");
        assertTrue(mostra("Confirma o envio da cobrança de R$ 260,00?\n\n2x no cartão"));
        toca("OK");
        assertEquals(260.0, estado(1001).Pagamentos[0].Valor, 0.001);

        toca("Linha do Tempo", "Pagar O.S.");
        Intent pagar = proxima();
        assertEquals(actNavegador.class.getName(), pagar.getComponent().getClassName());
        assertEquals(servidor.endereco() + "pagamento/1001", pagar.getStringExtra("URL"));
    }

    @Test
    public void incluiProvidencia() {
        abre(1001);
        ((EditText) act.getWindow().getDecorView().findViewWithTag("providencia")).setText("Cliente pediu orçamento dos pneus");
        toca("Salvar providência");
        assertEquals("Cliente pediu orçamento dos pneus", estado(1001).Providencias[0].Descricao);
        assertTrue(mostra(estado(1001).Providencias[0].Data + " - Cliente pediu orçamento dos pneus"));
    }

    @Test
    public void avisoDeAtualizacaoSoDesteAtendimento() {
        abre(1001);
        String acao = Aplicacao.getAppSignature(act) + "BROADCAST_AGENDA_OFICINA";
        estado(1001).NomeClienteAtendimento = "Outro Nome";
        act.sendBroadcast(new Intent(acao).putExtra("data", "1,1,9999"));
        Dispositivo.aguarda();
        assertFalse(mostra("Outro Nome"));
        act.sendBroadcast(new Intent(acao).putExtra("data", "1,1,1001"));
        Dispositivo.aguarda();
        assertTrue(mostra("Outro Nome"));
    }

    @Test
    public void recusasSemCodigoDms() {
        servidor.dados.Configuracoes.CodigoDMS = 0;
        abre(1002);
        for (String acao : new String[]{"Confirmar horário", "Receber veículo", "Não compareceu"}) {
            toca(acao);
            assertTrue(acao, mostra("Código de usuário não identificado."));
            toca("OK");
        }
        abre(1001);
        toca("Concluir serviços");
        assertTrue(mostra("Código de usuário não identificado."));
        toca("OK", "Solicitações", "Solicitar Pagamento");
        assertTrue(mostra("Código de usuário não identificado."));
    }

    @Test
    public void recusasSemPermissao() {
        servidor.dados.Configuracoes.FuncoesPermitidas = new String[0];
        abre(1002);
        toca("Receber veículo");
        assertTrue(mostra("Usuário não possui permissão para receber o veículo."));
        toca("OK", "Cancelar agendamento");
        assertTrue(mostra("Usuário não possui permissão para cancelar agendamentos.\n- Código Admin: 78"));
        toca("OK", "Checklist do veículo");
        assertTrue(mostra("Usuário não possui permissão para esta operação."));
        abre(1001);
        toca("Solicitações", "Solicitar Pagamento");
        assertTrue(mostra("Usuário não possui permissão para solicitar pagamento."));
    }

    @Test
    public void recusasDaCobranca() {
        servidor.dados.CondicoesPagamento = null;
        abre(1001);
        toca("Solicitações", "Solicitar Pagamento");
        assertTrue(mostra("Nenhuma condição de pagamento localizada."));

        servidor.dados.Atendimentos.get(0).Solicitacoes[0].TIPO_SERVICO_OS = "I";
        abre(1001);
        toca("Solicitações", "Solicitar Pagamento");
        assertTrue(mostra("Não existem peças ou serviços, do tipo externo, disponíveis para cobrança."));
    }

    @Test
    public void recusasDeAtendimentoIndisponivelOuSemChassi() {
        abre(1001);
        servidor.dados.Atendimentos.get(0).Cancelado = true;
        toca("Concluir serviços");
        assertTrue(mostra("Este agendamento não está mais disponível para interação."));
        toca("OK");
        assertTrue(act.isFinishing());

        estado(1002).Veiculo.Chassi = "";
        abre(1002);
        toca("Checklist do veículo");
        assertTrue(mostra("Chassi não informado.\nNão é possível continuar."));
    }
}
