package movi.componentes.telas;

import movi.componentes.Aplicacao;

public class FirebaseCPF {

    public FirebaseCPF(Aplicacao app, boolean solicitaCPF, boolean camposLead, boolean obrigatorio) {
    }

    public void Show() {
    }
}
