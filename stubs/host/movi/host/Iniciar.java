/*
 * The start command's entry (README): under Robolectric, starts the server of ServidorConcessionaria
 * with stubs/dados.json, opens the screen -Dtela with the extras -Dextras, and prints its visible
 * texts top to bottom.
 */
package movi.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    @SuppressWarnings("unchecked")
    public void inicia() throws Exception {
        Dispositivo.liga(System.getProperty("dados", "stubs/dados.json"));
        Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(System.getProperty("tela", "movi.concessionaria.actPrincipal"));
        Activity act = Dispositivo.abre(tela, System.getProperty("extras", "")).get();
        System.out.println("---- " + tela.getSimpleName() + " ----");
        for (String texto : Dispositivo.textos(act)) System.out.println(texto);
        Dispositivo.servidor.para();
    }
}
