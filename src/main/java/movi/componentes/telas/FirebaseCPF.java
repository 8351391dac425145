package movi.componentes.telas;

import movi.componentes.Aplicacao;

/**
 * Stand-in for the sign-in service's CPF prompt, which is not rebuilt here: asks for the CPF and,
 * with camposLead, the lead's required fields too, and saves them into the settings.
 */
public class FirebaseCPF {

    private FirebaseSession formulario;

    public FirebaseCPF(Aplicacao app, boolean solicitaCPF, boolean camposLead, boolean obrigatorio) {
        formulario = new FirebaseSession(app, camposLead ? "Complete seu cadastro" : "Informe seu CPF",
                camposLead ? new String[]{"Nome", "CPF", "Telefone", "E-mail"} : new String[]{"CPF"});
    }

    public void Show() {
        formulario.Show();
    }
}
