package movi.componentes.objetos;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

/**
 * The top bar of a screen whose layout includes lay_panel_topo: title, close, and a settings button
 * (hidden until the screen shows it).
 */
public class PanelTopo {

    public Constantes.OnBtnCancel closeListener;
    public View btnSettings;
    public ImageView imgSettings;

    public PanelTopo(Activity act, String titulo, Aplicacao app) {
        ((TextView) act.findViewById(R.id.lblTitulo)).setText(titulo);
        btnSettings = act.findViewById(R.id.btnSettings);
        imgSettings = act.findViewById(R.id.imgSettings);
        act.findViewById(R.id.btnFechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.onSelected(PanelTopo.this, "");
            }
        });
    }
}
