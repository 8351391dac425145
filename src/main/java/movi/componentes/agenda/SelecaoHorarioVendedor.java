package movi.componentes.agenda;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class SelecaoHorarioVendedor {

    public Constantes.DataSelectedObject OnHorarioSelecionado;

    public SelecaoHorarioVendedor(Aplicacao app, int idEmpresa, Date data, int idVendedor, long contato, boolean apenasLivres) {
    }

    public void Show() {
    }

    public void RemoverTela() {
    }
}
