/*
 * Drives actDadosAtendimento, the screen for one appointment, by tapping texts the way a user
 * would, against the server from stubs/dados.json. Each test opens contact 1001 or 1002, taps
 * buttons and dialog options, then checks what the screen shows, what changed in servidor.dados,
 * or the next Intent started. abre writes the server's Configuracoes to the device first, so edits
 * to them before abre, such as the DMS code or permitted functions, apply to that opening.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import componentes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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
        // Settings are copied at every opening, so a test that edits Configuracoes must call abre
        // afterwards.
        Dispositivo.grava(servidor.dados.Configuracoes);
        // The dealer is the contact minus 1000, so 1001 opens dealer 1 and 1002 dealer 2; the "L"
        // suffix sends the contact as a long extra.
        act = Dispositivo.abre(actDadosAtendimento.class, "TIPO_MODULO=" + modulo + ",EMPRESA=1,REVENDA=" + (contato - 1000) + ",CONTATO=" + contato + "L").get();
    }

    private void abre(long contato) {
        abre(contato, 0);
    }

    /**
     * Taps in order, e.g. toca("Receber veículo", "OK") presses the button and then confirms its
     * dialog.
     */
    private void toca(String... textos) {
        for (String texto : textos) Dispositivo.toca(act, texto);
    }

    private boolean mostra(String texto) {
        return Dispositivo.textos(act).contains(texto);
    }

    /**
     * Contacts map to list positions, 1001 to 0 and 1002 to 1. The object returned is the server's
     * own, so it shows changes made by the screen.
     */
    private Geral.TDadosAtendimento estado(long contato) {
        return servidor.dados.Atendimentos.get((int) contato - 1001).DadosAtendimento;
    }

    /**
     * Robolectric hands out started intents in order, and each call takes the next one off the
     * queue.
     */
    private Intent proxima() {
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * Module 0 shows the three tabs. Module 1 with a "C" dealer type drops the Solicitações tab
     * and shows "Caminhão". Opening also cancels the notification tagged with the contact, so the
     * count falls from 1 to 0.
     */
    @Test
    public void abreComAsAbasDoAtendimento() {
        abre(1001);
        List<String> textos = Dispositivo.textos(act);
        assertTrue(textos.toString(), textos.containsAll(List.of("Linha do Tempo", "Solicitações", "Veículo", "Maria Souza", "O.S. 3301 em andamento")));

        servidor.dados.Configuracoes.TipoConcessionaria = "C";
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify("1001", 1, new Notification.Builder(act, "oficina").setSmallIcon(R.drawable.ic_car_3).build());
        assertEquals(1, nm.getActiveNotifications().length);
        abre(1001, 1);
        assertEquals(0, nm.getActiveNotifications().length);
        assertFalse(mostra("Solicitações"));
        assertTrue(mostra("Caminhão"));
    }

    /**
     * When the first fetch fails, the screen shows the error as a toast and finishes.
     */
    @Test
    public void servidorParadoMostraOErroEFecha() {
        servidor.para();
        abre(1001);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Não foi possível comunicar com o servidor"));
        assertTrue(act.isFinishing());
    }

    /**
     * Atualizar fetches again, so the name edited on the server appears.
     */
    @Test
    public void atualizaEFecha() {
        abre(1001);
        estado(1001).NomeClienteAtendimento = "Maria S. Souza";
        toca("Atualizar");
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

    /**
     * Receiving needs only OK; unmarking first asks its own question before clearing the date.
     */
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

    /**
     * After a no-show the screen says so, and reopening clears the flag on the server.
     */
    @Test
    public void naoCompareceuEReabre() {
        abre(1002);
        toca("Não compareceu", "OK");
        assertTrue(estado(1002).NaoCompareceu);
        assertTrue(mostra("Cliente não compareceu"));
        toca("Reabrir agendamento", "OK");
        assertFalse(estado(1002).NaoCompareceu);
    }

    /**
     * A successful cancel marks the server record, and the OK of the success message closes the
     * screen.
     */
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

    /**
     * WhatsApp gets the phone's digits prefixed with 55 and empty text; Telefone opens the dialer
     * with the bare digits.
     */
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

    /**
     * Contact 1002 already has lead chat 8001 and opens it in the leads screen. Contact 1001 has
     * none, so a new chat, 9000, is created on the server and opened.
     */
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

    /**
     * An existing check-in, 700, opens directly. Without one, the chosen type "Interno" creates a
     * check-in of type "I", and its new id is passed on.
     */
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

    /**
     * The started intent wraps a view intent typed application/pdf; the file is saved first as
     * Checklist.pdf in the app's files directory.
     */
    @Test
    public void abrePdfDoChecklist() {
        abre(1002);
        toca("Abrir PDF do checklist");
        Intent ver = proxima().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", ver.getType());
        assertTrue(new File(act.getFilesDir(), "Checklist.pdf").length() > 0);
    }

    /**
     * Sharing enqueues a DownloadManager request for server + "pdf/700". Its id is read from the
     * private downloadID field. Broadcasting completion with that id makes the screen send the
     * file through a content URI.
     */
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

    /**
     * The confirmation shows the 260,00 charge and the chosen condition. After OK the server
     * records the payment, and "Pagar O.S." on the timeline opens its URL in actNavegador.
     */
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

    /**
     * The saved text appears on the server first and on screen as its date, " - ", then the
     * description.
     */
    @Test
    public void incluiProvidencia() {
        abre(1001);
        Dispositivo.digita(act, "Nova providência", "Cliente pediu orçamento dos pneus");
        toca("Salvar providência");
        assertEquals("Cliente pediu orçamento dos pneus", estado(1001).Providencias[0].Descricao);
        assertTrue(mostra(estado(1001).Providencias[0].Data + " - Cliente pediu orçamento dos pneus"));
    }

    /**
     * The action is the app signature followed by BROADCAST_AGENDA_OFICINA. A payload ending in
     * another contact, 9999, changes nothing; only "1,1,1001" reloads this appointment.
     */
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

    /**
     * With DMS code 0, each action is refused with the same message; the OK after each closes it
     * before the next tap.
     */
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

    /**
     * With no permitted functions, each action gives its own refusal, cancelling adding the admin
     * code.
     */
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

    /**
     * The conditions must exist, external items must exist, and the O.S. must not be in situation
     * "9". The last change is made without reopening and is still refused on the next tap.
     */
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

        estado(1001).OsDMS.SituacaoOs = "9";
        toca("OK", "Solicitar Pagamento");
        assertTrue(mostra("Não é possível solicitar cobrança para este atendimento."));
    }

    /**
     * The cancel flag is set after the screen opened; the next action is refused, and OK closes
     * the screen.
     */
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

    /**
     * Totals are shown per solicitation, and items read "Peça: name (quantity)   total". When
     * every solicitation is type X and the module is 1, descriptions stay but no solicitation or
     * O.S. total shows, even with MostrarValoresOSAndamento on.
     */
    @Test
    public void solicitacoesComTotaisOuSemTotalPorSolicitacao() {
        abre(1001);
        toca("Solicitações");
        assertTrue(Dispositivo.textos(act).containsAll(List.of("Total da solicitação: R$ 260,00", "Total da solicitação: R$ 120,00", "Peça: Óleo 5W30 (4,00)   R$ 180,00")));

        servidor.dados.Atendimentos.get(0).ParametrosApp.MostrarValoresOSAndamento = true;
        for (Geral.TSolicitacao s : servidor.dados.Atendimentos.get(0).Solicitacoes) s.TIPO_SERVICO_OS = "X";
        abre(1001, 1);
        toca("Solicitações");
        assertTrue(mostra("Troca de óleo e filtro"));
        assertFalse(mostra("Total da solicitação: R$ 260,00"));
        assertFalse(mostra("Total da O.S."));
    }

    /**
     * The vehicle tab lists model and plate with chassi, then the owner and each driver with a
     * phone, and a remove button per driver.
     */
    @Test
    public void veiculoComProprietarioECondutores() {
        abre(1001);
        toca("Veículo");
        assertTrue(Dispositivo.textos(act).containsAll(List.of("VW Gol 1.0 ABC1D23\nChassi 9BWAA05U1DP000001",
                "Proprietário: Maria Souza\n(11) 98765-4321", "Condutor: João Souza\n(11) 91234-5678", "Remover João Souza")));
    }

    /**
     * With several phones the user picks one, and the share link is URI-encoded into the text.
     * With a single phone the intent starts with no choice. A number like "0800" counts as no
     * valid phone.
     */
    @Test
    public void compartilhaOAppPorWhatsApp() {
        abre(1001);
        toca("Compartilhar o app", "(11) 91234-5678");
        assertEquals("whatsapp://send?phone=5511912345678&text=" + android.net.Uri.encode("Segue o link para download do app Movi Concessionária: market://details?id=movi.concessionaria"), proxima().getDataString());

        abre(1002);
        toca("Compartilhar o app");
        assertTrue(proxima().getDataString().startsWith("whatsapp://send?phone=5521998765432&text="));

        servidor.dados.Atendimentos.get(1).Clientes[0].TelCelular = "0800";
        abre(1002);
        toca("Compartilhar o app");
        assertTrue(mostra("Nenhum telefone válido está cadastrado."));
    }

    @Test
    public void alteraOVeiculoDoAtendimento() {
        abre(1001);
        toca("Veículo", "Alterar veículo", "VW Polo TSI DEF4G56\n9BWBB05U1EP000003");
        assertTrue(mostra("Alterar o agendamento para o veículo de chassi 9BWBB05U1EP000003?"));
        toca("OK");
        assertEquals("9BWBB05U1EP000003", estado(1001).Veiculo.Chassi);
        assertTrue(mostra("VW Polo TSI DEF4G56\nChassi 9BWBB05U1EP000003"));
    }

    /**
     * A name search adds the found client as a driver. Removing a driver shrinks the server's
     * client list back to 2 and keeps the screen open.
     */
    @Test
    public void incluiERemoveCondutor() {
        abre(1001);
        toca("Veículo", "Incluir condutor");
        Dispositivo.digita(act, "Nome ou documento", "pedro");
        toca("Buscar", "Pedro Alves");
        assertEquals("Pedro Alves", servidor.dados.Atendimentos.get(0).Clientes[2].Nome);
        assertTrue(mostra("Condutor: Pedro Alves\n(11) 97777-1234"));

        toca("Remover João Souza");
        assertEquals(2, servidor.dados.Atendimentos.get(0).Clientes.length);
        assertFalse(mostra("Remover João Souza"));
        assertFalse(act.isFinishing());
    }

    /**
     * DatePicker months start at 0, so (2026, 11, 20) is 20/12/2026. That day offers the 14:00
     * slot but not 08:00, and picking it saves date and consultant.
     */
    @Test
    public void reagendaPorDataEHorario() {
        abre(1002);
        toca("Reagendar");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 20);
        toca("OK");
        assertFalse(mostra("08:00 - 09:00 Roberto Dias"));
        toca("14:00 - 15:00 Roberto Dias");
        assertEquals("20/12/2026 14:00", estado(1002).DataAgendamento);
        assertEquals("Roberto Dias", estado(1002).NomeConsultor);
        assertTrue(mostra("Agendamento atualizado com sucesso!"));
    }

    /**
     * The vehicle's chassi goes to the follow-up sheet, which lists its services with their
     * status. Permitting only the edit function is not enough to open the menu.
     */
    @Test
    public void fichaDeSeguimentoEPermissaoDoMenu() {
        abre(1001);
        toca("Veículo", "Ficha de seguimento");
        assertEquals("9BWAA05U1DP000001", proxima().getStringExtra("CHASSI"));
        Activity ficha = Dispositivo.abre(actFichaSeguimento.class, "TIPO_MODULO=0,CHASSI=9BWAA05U1DP000001").get();
        assertTrue(Dispositivo.textos(ficha).contains("10000 km - Revisão 10.000 km\nRealizada"));

        servidor.dados.Configuracoes.FuncoesPermitidas = new String[]{"FuncaoEditarFichaSeguimento"};
        abre(1001);
        toca("Veículo", "Ficha de seguimento");
        assertTrue(mostra("Menu da ficha de seguimento não liberado."));
    }

    /**
     * Swipes across row linha of listaPeriodicos: press at the row's center, two moves, release,
     * 10 ms apart. For a width of 400 and fracao -0.4, dx is -160: the moves reach x - 80, then x
     * - 160. A negative fracao swipes left.
     */
    private void desliza(int linha, float fracao) {
        ListView lista = act.findViewById(R.id.listaPeriodicos);
        View v = lista.getChildAt(linha);
        float x = lista.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f, dx = lista.getWidth() * fracao;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        Dispositivo.aguarda();
    }

    /**
     * The Pendente button marks 10000 km as "P", a left swipe on row 1 marks 20000 as "R", and a
     * right swipe on row 2 marks 30000 as "P". Going back to the timeline fetches again, so the
     * edited name shows.
     */
    @Test
    public void manutencaoPeriodicaPorBotaoEDeslize() {
        abre(1001);
        toca("Veículo", "Manutenção periódica", "Pendente");
        java.util.Map<String, String> status = servidor.dados.Periodicos.get("9BWAA05U1DP000001");
        assertEquals("P", status.get("10000"));
        desliza(1, -0.4f);
        assertEquals("R", status.get("20000"));
        desliza(2, 0.4f);
        assertEquals("P", status.get("30000"));

        estado(1001).NomeClienteAtendimento = "Maria Atualizada";
        toca("Voltar", "Linha do Tempo");
        assertTrue(mostra("Maria Atualizada"));
    }

    /**
     * With no chassi, periodic maintenance and the follow-up sheet are refused for lack of a
     * vehicle, and adding a driver for lack of a chassi. With no permissions, the maintenance
     * screen is refused.
     */
    @Test
    public void recusasDoVeiculo() {
        estado(1001).Veiculo.Chassi = "";
        abre(1001);
        toca("Veículo", "Manutenção periódica");
        assertTrue(mostra("Este agendamento não possui veículo associado."));
        toca("OK", "Ficha de seguimento");
        assertTrue(mostra("Este agendamento não possui veículo associado."));
        toca("OK", "Incluir condutor");
        assertTrue(mostra("Chassi não informado.\nNão é possível continuar."));

        servidor.dados.Configuracoes.FuncoesPermitidas = new String[0];
        abre(1002);
        toca("Veículo", "Manutenção periódica");
        assertTrue(mostra("Usuário não possui permissão para esta operação."));
    }
}
