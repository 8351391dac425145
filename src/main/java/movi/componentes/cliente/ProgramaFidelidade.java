package movi.componentes.cliente;

import movi.componentes.Aplicacao;

public class ProgramaFidelidade {

    public ProgramaFidelidade(Aplicacao app, int idCliente) {
    }

    public void Show() {
    }
}
