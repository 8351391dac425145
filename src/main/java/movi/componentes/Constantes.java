/*
 * Callback interfaces through which dialogs and pickers hand a choice back to the screen that
 * opened them. Each has a single method, so it can be given as a lambda or an anonymous class.
 */
package movi.componentes;

import movi.componentes.bdutils.ERPDataTable;

public class Constantes {

    public interface OnBtnOk {
        void onSelected(Object sender, String mensagem);
    }

    public interface OnBtnCancel {
        void onSelected(Object sender, String mensagem);
    }

    public interface DataSelectedInteger {
        void onSelected(int indice, String mensagem);
    }

    public interface DataRefreshedListener {
        void onDataRefreshed(int valor, String mensagem);
    }

    public interface DataSelectedListener {
        void onSelected(long codigo, String nome);
    }

    public interface DataSelectedObject {
        void onSelected(Object sender, String mensagem);
    }

    /**
     * SelecaoData calls this with the month counted from 1.
     */
    public interface DateSelectedListener {
        void onSelected(String data, int ano, int mes, int dia);
    }

    public interface RowSelectedListener {
        void onRowSelected(ERPDataTable.ERPDataRow row, String mensagem);
    }
}
