/*
 * Builds a vertical screen from the intent extras, with a chassis label above a Periodicos view
 * for that chassis. Its Aplicacao is created from the module given by TIPO_MODULO.
 */
package movi.componentes.oficina;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;

/**
 * The follow-up record of the vehicle CHASSI: its periodic maintenance, read only.
 */
public class actFichaSeguimento extends ExtendedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TIPO_MODULO indexes TModuloApp.values(): a missing extra picks the first constant, and
        // an out-of-range value throws ArrayIndexOutOfBoundsException.
        Aplicacao app = new Aplicacao(this, Geral.TModuloApp.values()[getIntent().getIntExtra("TIPO_MODULO", 0)]);
        String chassi = getIntent().getStringExtra("CHASSI");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView lblChassi = new TextView(this);
        lblChassi.setText("Chassi " + chassi);
        lblChassi.setPadding(24, 16, 24, 16);
        layout.addView(lblChassi);
        layout.addView(new Periodicos(app, 0, chassi, false).content);
        setContentView(layout);
    }
}
