package movi.componentes.oficina;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

/**
 * The vehicle tab of an appointment.
 */
public class DadosAtendimentoVeiculo {

    public View content;
    public Constantes.OnBtnOk OnAlterarVeiculo, OnCondutorTapped, OnManutencaoFicha, OnVeiculoTapped, OnAtualiza;

    private Aplicacao app;
    private ScrollView scroll;
    private LinearLayout lista;

    public DadosAtendimentoVeiculo(Aplicacao app) {
        this.app = app;
        scroll = new ScrollView((Activity) app.ctx);
        lista = new LinearLayout(app.ctx);
        lista.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(lista);
        content = scroll;
    }

    public void Atualiza(Geral.TBuscaDadosAtendimentoResultado resultado, ArrayList<String> listaTelefones, RelativeLayout gridParent, View progress,
                         boolean posicionaScrollInicio, long clienteProprietario) {
    }
}
