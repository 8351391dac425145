/*
 * Screen that hosts an Atendimentos view. It builds Aplicacao from the module passed in the
 * intent, closes when Atendimentos fires OnFechar, and reloads the list on every resume except the
 * first.
 */
package movi.componentes.oficina;

import android.os.Bundle;
import android.widget.RelativeLayout;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.classes.ExtendedActivity;

public class actAtendimentos extends ExtendedActivity {

    private Aplicacao app;
    private Atendimentos atendimentos;
    private boolean criandoTela = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_atendimentos_tela);

        Bundle extras = getIntent().getExtras();

        // Used as an index into TModuloApp.values(), so it must be a valid ordinal.
        int tipoModulo = extras.getInt("TIPO_MODULO");

        //APP
        app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);

        RelativeLayout gridParent = findViewById(R.id.gridParent);

        atendimentos = new Atendimentos(app);
        atendimentos.OnFechar = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object obj, String txt) {
                finish();
            }
        };

        gridParent.addView(atendimentos.content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume directly follows onCreate, so it is skipped and reloading starts only
        // when the screen comes back.
        if (criandoTela) {
            criandoTela = false;
            return;
        }

        atendimentos.BuscaAtendimentos();
    }

}
