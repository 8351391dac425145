package movi.componentes.telas;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

public class AutenticacaoBiometrica {

    public Constantes.OnBtnOk OnAuthResult;

    public AutenticacaoBiometrica(Aplicacao app, String titulo, String subtitulo) {
    }
}
