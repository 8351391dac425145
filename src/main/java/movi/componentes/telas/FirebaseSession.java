/*
 * Builds an AlertDialog with one EditText per field name, filled from app.Configuracoes. Salvar
 * writes the trimmed values back into that same settings object and asks app to save it. The field
 * name picks the setting: "Nome", "CPF" and "Telefone" map to their own settings. Any other name
 * is filled from Email, but a value is saved to Email only when the name is exactly "E-mail".
 */
package movi.componentes.telas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

/**
 * Stand-in for the sign-in service's registration, which is not rebuilt here: a plain form of
 * name, CPF, phone and e-mail saved into the settings (a saved registration is no longer
 * anonymous). Closing it, saved or not, fires OnDismissListener.
 */
public class FirebaseSession {

    public Constantes.OnBtnOk OnDismissListener;

    private Aplicacao app;
    private String titulo;
    private String[] campos;

    /**
     * Whatever the two booleans are, this opens the four-field form titled "Meu Cadastro".
     */
    public FirebaseSession(Aplicacao app, boolean cadastro, boolean apenasCampos) {
        this(app, "Meu Cadastro", new String[]{"Nome", "CPF", "Telefone", "E-mail"});
    }

    /**
     * Package-private, so other classes in this package can choose the title and fields.
     */
    FirebaseSession(Aplicacao app, String titulo, String[] campos) {
        this.app = app;
        this.titulo = titulo;
        this.campos = campos;
    }

    public void Show() {
        // c is the settings object held by app, so Salvar changes it in place before the save.
        final Geral.TConfiguracoes c = app.Configuracoes;
        LinearLayout layout = new LinearLayout(app.ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 16, 32, 0);
        final EditText[] textos = new EditText[campos.length];
        for (int i = 0; i < campos.length; i++) {
            textos[i] = new EditText(app.ctx);
            textos[i].setHint(campos[i]);
            // Any name other than "Nome", "CPF" or "Telefone" is filled from Email.
            textos[i].setText(campos[i].equals("Nome") ? c.Nome : campos[i].equals("CPF") ? c.CPF : campos[i].equals("Telefone") ? c.Telefone : c.Email);
            layout.addView(textos[i]);
        }
        AlertDialog dialog = new AlertDialog.Builder(app.ctx).setTitle(titulo).setView(layout)
                .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        for (int i = 0; i < campos.length; i++) {
                            String valor = textos[i].getText().toString().trim();
                            if (campos[i].equals("Nome")) c.Nome = valor;
                            // Only the digits of the CPF are kept: "123.456.789-00" is saved as
                            // "12345678900".
                            if (campos[i].equals("CPF")) c.CPF = valor.replaceAll("\\D", "");
                            if (campos[i].equals("Telefone")) c.Telefone = valor;
                            if (campos[i].equals("E-mail")) c.Email = valor;
                        }
                        // When not connected, AcessoAnonimo is left as it was, but the values
                        // entered are still saved.
                        if (app.Conectado()) c.AcessoAnonimo = false;
                        app.CarregaGravaConfiguracoes(Geral.TTipoConfiguracao.GRAVAR);
                    }
                })
                .setNegativeButton("Cancelar", null).create();
        // Dismissal follows Salvar, Cancelar or the back key, so OnDismissListener runs whichever
        // way the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A null listener is skipped.
                if (OnDismissListener != null) OnDismissListener.onSelected(FirebaseSession.this, "");
            }
        });
        dialog.show();
    }
}
