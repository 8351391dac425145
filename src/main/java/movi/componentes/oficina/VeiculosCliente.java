package movi.componentes.oficina;

import android.widget.RelativeLayout;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class VeiculosCliente {

    public Constantes.DataRefreshedListener listener;

    public VeiculosCliente(Aplicacao app, long idClienteDMS, RelativeLayout gridParent, int empresa, int revenda, int idEmpresaGrupo, String filtro) {
    }

    public void Show() {
    }
}
