package movi.componentes.oficina;

import android.widget.RelativeLayout;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class FichaSeguimentoManutencao {

    public Constantes.DataRefreshedListener updatedListener;

    public FichaSeguimentoManutencao(Aplicacao app, String chassi, RelativeLayout gridParent, int empresa, int revenda, int idFicha) {
    }

    public void Show() {
    }
}
