/*
 * An in-memory table of rows, each a map from upper-cased column name to value. Typed getters
 * convert values on read, and a two-step Edit/Post lets changes be staged before they become
 * visible. NovaLinha appends to Rows and returns the row for filling.
 */
package movi.componentes.bdutils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import movi.componentes.Geral;

/**
 * Rows of named columns, as read from the local database or filled from the server's data.
 */
public class ERPDataTable {

    public ArrayList<ERPDataRow> Rows = new ArrayList<>();

    public ERPDataTable(Context ctx, Geral.TModuloApp modulo) {
    }

    public int Count() {
        return Rows.size();
    }

    public ERPDataRow get(int indice) {
        return Rows.get(indice);
    }

    public ERPDataRow NovaLinha() {
        ERPDataRow row = new ERPDataRow();
        Rows.add(row);
        return row;
    }

    public static class ERPDataRow {
        private HashMap<String, Object> valores = new HashMap<>();
        private HashMap<String, Object> edicao;

        private Object getValue(String coluna) {
            // Column names are upper-cased on both write and read, so lookups ignore case:
            // "Empresa" and "EMPRESA" are the same column.
            return valores.get(coluna.toUpperCase());
        }

        public boolean IsNull(String coluna) {
            return getValue(coluna) == null;
        }

        public String AsString(String coluna) {
            Object valor = getValue(coluna);
            // A missing column and a null value both give an empty string.
            return valor == null ? "" : valor.toString();
        }

        public int AsInteger(String coluna) {
            // Narrowed from AsLong, so values beyond the int range wrap.
            return (int) AsLong(coluna);
        }

        public long AsLong(String coluna) {
            Object valor = getValue(coluna);
            if (valor == null) return 0;
            if (valor instanceof Number) return ((Number) valor).longValue();
            // Text is parsed as a double and then truncated, so "12.9" gives 12. Non-numeric text
            // throws NumberFormatException.
            return (long) Double.parseDouble(valor.toString());
        }

        public double AsFloat(String coluna) {
            Object valor = getValue(coluna);
            if (valor == null) return 0;
            if (valor instanceof Number) return ((Number) valor).doubleValue();
            return Double.parseDouble(valor.toString());
        }

        /** Changes made by SetValue after Edit are kept apart until Post. */
        public void Edit() {
            // Starting a new Edit drops any changes staged by an earlier Edit that was not posted.
            edicao = new HashMap<>();
        }

        public void SetValue(String coluna, Object valor) {
            if (edicao != null) {
                // While editing, the getters still return the old value until Post.
                edicao.put(coluna.toUpperCase(), valor);
            } else {
                valores.put(coluna.toUpperCase(), valor);
            }
        }

        public void Post() {
            // Staged values overwrite existing ones. Post without a prior Edit changes nothing.
            if (edicao != null) valores.putAll(edicao);
            edicao = null;
        }
    }
}
