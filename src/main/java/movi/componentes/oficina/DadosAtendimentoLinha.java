package movi.componentes.oficina;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

/**
 * The "Linha do Tempo" tab of an appointment.
 */
public class DadosAtendimentoLinha {

    public View content;
    public long idLeadPrincipal;
    public boolean incluindoProvidencia;
    public Constantes.OnBtnOk OnConversaLead, OnOpcoesContato, OnAtualiza, OnShareWhats, OnNotificaCliente, OnConfirmaAgendamento,
            OnRecebimento, OnIniciaOrcamento, OnAbrirPDF, OnSharePDF, OnPagarOS, OnReagendar, OnNaoCompareceu, OnReabrir, OnCancelaAgendamento;

    private Aplicacao app;
    private ScrollView scroll;
    private LinearLayout lista;

    public DadosAtendimentoLinha(Aplicacao app) {
        this.app = app;
        scroll = new ScrollView((Activity) app.ctx);
        lista = new LinearLayout(app.ctx);
        lista.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(lista);
        content = scroll;
    }

    public void Atualiza(Geral.TBuscaDadosAtendimentoResultado resultado) {
    }

    public void ScrollTop() {
        scroll.scrollTo(0, 0);
    }
}
