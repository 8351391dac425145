package movi.componentes.telas;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class FirebaseSession {

    public Constantes.OnBtnOk OnDismissListener;

    public FirebaseSession(Aplicacao app, boolean cadastro, boolean apenasCampos) {
    }

    public void Show() {
    }
}
