/*
 * Asks the user to confirm in a non-cancelable AlertDialog that is built and shown from a runnable
 * posted to the main looper. "Confirmar" passes "S" to OnAuthResult and "Cancelar" passes "N",
 * with this object as the sender.
 */
package movi.componentes.telas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

/**
 * Stand-in for the device's biometric prompt, which is not rebuilt here: a question shown once the
 * caller has assigned OnAuthResult; "Confirmar" answers "S" and "Cancelar" answers "N".
 */
public class AutenticacaoBiometrica {

    /**
     * Read only when a button is tapped, and called without a null check.
     */
    public Constantes.OnBtnOk OnAuthResult;

    public AutenticacaoBiometrica(final Aplicacao app, final String titulo, final String subtitulo) {
        // Posting makes the constructor usable from any thread and returns before the dialog
        // exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Because the dialog is not cancelable, the back key does not close it, so it ends
                // through one of the two buttons.
                new AlertDialog.Builder(app.ctx).setTitle(titulo).setMessage(subtitulo).setCancelable(false)
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                OnAuthResult.onSelected(AutenticacaoBiometrica.this, "S");
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                OnAuthResult.onSelected(AutenticacaoBiometrica.this, "N");
                            }
                        }).show();
            }
        });
    }
}
