/*
 * Opens the app's SQLite database through SQLiteOpenHelper, keeping one helper per file name in a
 * static map so that repeated calls share it. The file name combines the login domain and the
 * module. onCreate lays down the request, request item and chat header tables the first time the
 * file is opened.
 */
package movi.componentes.bdconcessionaria;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import movi.componentes.Geral;

/**
 * The local database, one per login domain and module.
 */
public class DataBase extends SQLiteOpenHelper {

    private static final HashMap<String, DataBase> instancias = new HashMap<>();
    private final Context appCtx;

    private DataBase(Context appCtx, String nome) {
        super(appCtx, nome, null, 1);
        this.appCtx = appCtx;
    }

    public static synchronized DataBase getInstance(Context ctx, String dominioLogin, Geral.TModuloApp modulo) {
        // For example, domain "loja" with a module named M gives "loja_M.db", so each domain and
        // module pair has its own file.
        String nome = dominioLogin + "_" + modulo.name() + ".db";
        DataBase db = instancias.get(nome);
        // A new application (a new process) gets its own helper.
        if (db == null || db.appCtx != ctx.getApplicationContext()) {
            // The helper is always built on the application context, so the cached helper does not
            // hold an activity.
            db = new DataBase(ctx.getApplicationContext(), nome);
            instancias.put(nome, db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table OFI_SOLICITACAO (ID integer primary key, EMPRESA integer, REVENDA integer, CONTATO integer, "
                + "TIPO_SERVICO_OS text, DESCRICAO text, STATUS text)");
        db.execSQL("create table OFI_SOLICITACAO_ITEM (ID integer primary key autoincrement, ID_SOLICITACAO integer, TIPO text, "
                + "DESCRICAO text, QUANTIDADE real, VAL_TOTAL real)");
        db.execSQL("create table CHAT_CAPA (ID integer primary key, NOME_USUARIO text, ASSUNTO text, ARQUIVO_URL text, QTD_PENDENTE integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
    }
}
