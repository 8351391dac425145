/*
 * Declares the callback that receives a picked item as a string.
 */
package movi.componentes.objetos;

public class SelRegistroAdapter {

    public interface SelRegistroListener {
        void onSelected(String itemSel);
    }
}
