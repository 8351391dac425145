package movi.componentes.agenda;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class SelecaoData {

    public Constantes.DateSelectedListener listener;

    public SelecaoData(Aplicacao app, boolean permitePassado, int diasLimite, boolean exibeTitulo) {
    }

    public void Show() {
    }

    public void RemoverTela() {
    }
}
