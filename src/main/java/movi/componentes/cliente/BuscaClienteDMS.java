package movi.componentes.cliente;

import android.widget.RelativeLayout;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class BuscaClienteDMS {

    public Constantes.DataSelectedListener listener;

    public BuscaClienteDMS(Aplicacao app, String tipo) {
    }

    public void Show(RelativeLayout gridParent) {
    }
}
