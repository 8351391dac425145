/*
 * Renders one appointment as a vertical list inside a ScrollView: status lines first, then one
 * button for each action the appointment's state allows, then a box to add a note. Atualiza
 * rebuilds the whole list from a fetched result on each call. It must run before a note is saved,
 * because IncluiProvidencia reads the appointment's ids from that result. Most buttons call the
 * matching On* listener, which is read when the button is made, so the listeners have to be set
 * before Atualiza.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

/**
 * The "Linha do Tempo" tab: the appointment's state, the notes ("providências") added to it, and
 * each action where the state allows it. An action fires its On* listener; a saved note hands the
 * updated result to OnAtualiza.
 */
public class DadosAtendimentoLinha {

    public View content;
    /**
     * Copied from each result, so the host can read the main lead id without the whole result.
     */
    public long idLeadPrincipal;
    /**
     * True from the start of a note save until its reply reaches the main thread.
     */
    public boolean incluindoProvidencia;
    public Constantes.OnBtnOk OnConversaLead, OnOpcoesContato, OnAtualiza, OnShareWhats, OnNotificaCliente, OnConfirmaAgendamento,
            OnRecebimento, OnIniciaOrcamento, OnAbrirPDF, OnSharePDF, OnPagarOS, OnReagendar, OnNaoCompareceu, OnReabrir, OnCancelaAgendamento;

    private Aplicacao app;
    private ScrollView scroll;
    private LinearLayout lista;
    private Geral.TBuscaDadosAtendimentoResultado resultado;
    private Geral.TAtualizaAtendimentoResultado resultadoProvidencia;

    public DadosAtendimentoLinha(Aplicacao app) {
        this.app = app;
        scroll = new ScrollView((Activity) app.ctx);
        lista = new LinearLayout(app.ctx);
        lista.setOrientation(LinearLayout.VERTICAL);
        lista.setPadding(24, 16, 24, 16);
        scroll.addView(lista);
        content = scroll;
    }

    public void Atualiza(Geral.TBuscaDadosAtendimentoResultado resultado) {
        this.resultado = resultado;
        Geral.TDadosAtendimento d = resultado.DadosAtendimento;
        idLeadPrincipal = d.IdLeadPrincipal;
        // An O.S. counts as open once it has a number above 0.
        boolean osAberta = d.OsDMS.Nro > 0;
        // Only the first payment decides; situation "P" makes it pending.
        boolean pagamentoPendente = d.Pagamentos != null && d.Pagamentos.length > 0 && d.Pagamentos[0].Situacao.equals("P");
        boolean temCheckin = d.Checkins != null && d.Checkins.length > 0;
        boolean temCliente = resultado.Clientes != null && resultado.Clientes.length > 0;
        // Earlier lines and buttons are dropped, so each call shows only the given result.
        lista.removeAllViews();

        // The label is returned so the client name can be made bold.
        Texto(lista, d.NomeClienteAtendimento).setTypeface(null, Typeface.BOLD);
        Texto(lista, d.Veiculo.Modelo + " " + d.Veiculo.Placa);
        Texto(lista, "Agendado para " + d.DataAgendamento + (Utils.StringEmpty(d.NomeConsultor) ? "" : " com " + d.NomeConsultor));
        if (!Utils.StringEmpty(d.DataConfirmacao)) Texto(lista, "Horário confirmado em " + d.DataConfirmacao);
        if (d.NaoCompareceu) Texto(lista, "Cliente não compareceu");
        if (!Utils.StringEmpty(d.DataRecebimento)) Texto(lista, "Veículo recebido em " + d.DataRecebimento);
        // Situation "9" shows the O.S. as closed; any other situation with a number shows it in
        // progress.
        Texto(lista, osAberta ? "O.S. " + d.OsDMS.Nro + (app.ut.IsEqual(d.OsDMS.SituacaoOs, "9") ? " encerrada" : " em andamento") : "O.S. pendente de abertura");
        if (!Utils.StringEmpty(d.DataConclusao)) Texto(lista, "Serviços concluídos em " + d.DataConclusao);
        if (d.Pagamentos != null && d.Pagamentos.length > 0) {
            Texto(lista, "Pagamento " + (pagamentoPendente ? "pendente" : "realizado") + ": R$ " + Utils.FormatCurrency(d.Pagamentos[0].Valor) + " " + d.Pagamentos[0].Condicao);
        }
        if (temCheckin) Texto(lista, "Checklist " + d.Checkins[0].Id + " de " + d.Checkins[0].Data);
        if (!Utils.StringEmpty(d.DataNotificacao)) Texto(lista, "Cliente notificado em " + d.DataNotificacao);
        if (d.Providencias != null) {
            for (Geral.TProvidencia providencia : d.Providencias) Texto(lista, providencia.Data + " - " + providencia.Descricao);
        }

        // Confirmation is offered only while none is recorded and the client is not marked absent.
        if (Utils.StringEmpty(d.DataConfirmacao) && !d.NaoCompareceu) Acao(lista, "Confirmar horário", OnConfirmaAgendamento, null);
        // Before an O.S. exists, this button receives the vehicle or, once received, undoes the
        // receipt; both call OnRecebimento.
        if (!osAberta && !d.NaoCompareceu) Acao(lista, Utils.StringEmpty(d.DataRecebimento) ? "Receber veículo" : "Desmarcar recebimento", OnRecebimento, null);
        // When the O.S. is open and not in situation 9, the button toggles conclusion. It calls
        // Handle_encerramentoTapped on app.ctx directly, so that context has to be an
        // actDadosAtendimento.
        if (osAberta && !app.ut.IsEqual(d.OsDMS.SituacaoOs, "9")) {
            Acao(lista, Utils.StringEmpty(d.DataConclusao) ? "Concluir serviços" : "Retornar serviços para andamento", new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String mensagem) {
                    ((actDadosAtendimento) app.ctx).Handle_encerramentoTapped();
                }
            }, null);
        }
        // For example, number 0, no receipt date and not absent shows Receber veículo, Não
        // compareceu, Reagendar and Cancelar agendamento. Once an O.S. number exists, none of
        // these appear.
        if (!osAberta && Utils.StringEmpty(d.DataRecebimento) && !d.NaoCompareceu) Acao(lista, "Não compareceu", OnNaoCompareceu, null);
        // Reopening is the only state action offered to an absent client, apart from rescheduling
        // and cancelling while no O.S. exists.
        if (d.NaoCompareceu) Acao(lista, "Reabrir agendamento", OnReabrir, null);
        if (!osAberta) {
            Acao(lista, "Reagendar", OnReagendar, null);
            Acao(lista, "Cancelar agendamento", OnCancelaAgendamento, null);
        }
        // These two actions are shown in every state.
        Acao(lista, "Notificar cliente", OnNotificaCliente, null);
        Acao(lista, "Compartilhar o app", OnShareWhats, null);
        // The contact actions need at least one client in the result.
        if (temCliente) {
            Acao(lista, "Contato com o cliente", OnOpcoesContato, null);
            Acao(lista, "Conversa com o cliente", OnConversaLead, null);
        }
        // The only action given a sender: IdCheckinCapa reaches OnIniciaOrcamento as its first
        // argument.
        Acao(lista, "Checklist do veículo", OnIniciaOrcamento, d.IdCheckinCapa);
        if (temCheckin) {
            Acao(lista, "Abrir PDF do checklist", OnAbrirPDF, null);
            Acao(lista, "Compartilhar PDF do checklist", OnSharePDF, null);
        }
        // Payment is offered only while the first payment is pending.
        if (pagamentoPendente) Acao(lista, "Pagar O.S.", OnPagarOS, null);

        final EditText txtProvidencia = new EditText(app.ctx);
        txtProvidencia.setHint("Nova providência");
        lista.addView(txtProvidencia);
        Acao(lista, "Salvar providência", new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                // Blank text does nothing.
                if (Utils.StringEmpty(txtProvidencia.getText().toString())) return;
                IncluiProvidencia(txtProvidencia.getText().toString());
            }
        }, null);
    }

    /** The note is saved with AtualizaAtendimento; meanwhile the screen doesn't refresh on resume. */
    private void IncluiProvidencia(String descricao) {
        incluindoProvidencia = true;
        // The note is sent as a single parameter named OFICINA_PROVIDENCIA.
        final Geral.TParametro parametro = new Geral.TParametro();
        parametro.Nome = "OFICINA_PROVIDENCIA";
        parametro.Valor = descricao;
        // The ids are taken from the result last passed to Atualiza.
        final Geral.TDadosAtendimento d = resultado.DadosAtendimento;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // The network call runs off the main thread; the posted runnable handles the
                // reply.
                resultadoProvidencia = app.AtualizaAtendimento(d.IdAtendimento, d.Empresa, d.Revenda, d.Contato, d.OsDMS.Nro, new Geral.TParametro[]{parametro}, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the finishing check, so the flag clears even when the
                        // screen is closing.
                        incluindoProvidencia = false;
                        if (app.ut.IsFinishing()) return;
                        if (resultadoProvidencia.Erro) {
                            app.ut.MensagemAviso(resultadoProvidencia.MensagemErro);
                        } else {
                            // Passes the DadosAtendimento from the update reply, not a full search
                            // result.
                            OnAtualiza.onSelected(resultadoProvidencia.DadosAtendimento, "");
                        }
                    }
                });
            }
        }).start();
    }

    /** A line of text at the end of lista; also used by the vehicle tab and the request cards. */
    static TextView Texto(LinearLayout lista, String texto) {
        TextView lbl = new TextView(lista.getContext());
        lbl.setText(texto);
        // Vertical padding of 8 pixels spaces the lines apart.
        lbl.setPadding(0, 8, 0, 8);
        lista.addView(lbl);
        return lbl;
    }

    /** A button at the end of lista that gives listener the sender; also used by the vehicle tab. */
    static void Acao(LinearLayout lista, String texto, final Constantes.OnBtnOk listener, final Object sender) {
        Button btn = new Button(lista.getContext());
        btn.setText(texto);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and sender are fixed when the button is built, so a later change to
                // an On* field does not reach existing buttons.
                listener.onSelected(sender, "");
            }
        });
        lista.addView(btn);
    }

    public void ScrollTop() {
        // Scrolls back to the first line without animation.
        scroll.scrollTo(0, 0);
    }
}
