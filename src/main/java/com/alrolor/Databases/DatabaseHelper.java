/*
 * Keeps the app's local SQLite data: a per-user freight cache with a local score and interest
 * state, a single signed-in user row, a city list, and three queues of pending notifications.
 * Almost every freight and queue query is scoped by getCodUsuario(), which reads codUsuario from
 * the usuario row with id 1 and ativo 1, so those calls see only the active user's rows and use
 * code 0 when nobody is stored. Single-row writers upsert by running a SELECT first and then
 * calling update or insert, while the batch writers reuse one compiled statement inside a
 * transaction. The queue readers return the queued freight codes and delete them in the same call,
 * so each entry is handed out once. Most readers first check sqlite_master and return an empty
 * result when their table is absent.
 */
package com.alrolor.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Dal.EstadoDAL;
import com.alrolor.Dal.TipoCarroceriaDAL;
import com.alrolor.Dal.TipoVeiculoDAL;
import com.alrolor.Enums.FreteInteresse;
import com.alrolor.Enums.StatusCheckin;
import com.alrolor.Enums.StatusLogin;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Anunciante;
import com.alrolor.Models.Checkin;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Credenciais;
import com.alrolor.Models.Frete;
import com.alrolor.Models.Login;
import com.alrolor.Models.Transportador;
import com.alrolor.Models.Veiculo;
import com.alrolor.polifreteandroid.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper, the database file is opened lazily on the first getReadableDatabase or
 * getWritableDatabase call. onCreate runs when the file is new, and onUpgrade runs when the stored
 * version is lower than DATABASE_VERSION. The instance holds only constant names and QTY_FRETES,
 * so all shared state lives in the database itself.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final String TAG = "DatabaseHelper";
	
	/**
	 * Page size for getFretes. Page n covers rows 25*n to 25*n+24 of the sorted freight list, so
	 * page 0 is the first 25 rows and page 2 starts at offset 50.
	 */
	private int QTY_FRETES = 25;

	// Database Version
	private static final int DATABASE_VERSION = 5;

	// Database Name
	private static final String DATABASE_NAME = "AlrolorDB";

	// Table Names
	private final String TABLE_FRETES = "fretes";
	/**
	 * Queue of freight codes the user has viewed. addFilaNotificacoesFretesVisualizados keeps at
	 * most one row per freight and user, and getTodasNotificacoesPendentesFretesVisualizados
	 * drains it.
	 */
	private final String TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS = "notifica_visualizados";
	/**
	 * Queue of interest and no-interest marks, keyed by freight, user and the FreteInteresse
	 * ordinal. The same freight can therefore sit here once per kind.
	 */
	private final String TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE = "notifica_interesses";
	/**
	 * Pending check-in change. addFilaNotificacoesCheckin overwrites an existing row for the user,
	 * so the table keeps only the latest state per user.
	 */
	private final String TABLE_FILA_NOTIFICACOES_CHECKIN = "notifica_checkin";
	/**
	 * Holds the signed-in user as the row with id 1. Credentials, profile, vehicle and last
	 * check-in all live in that one row, and the readers filter on id = 1 AND ativo = 1.
	 */
	private final String TABLE_USUARIO = "usuario";
	/**
	 * City lookup table. addCidade matches rows on codCidade, not on the id primary key, which is
	 * only the SQLite rowid.
	 */
	private final String TABLE_CIDADES = "cidades";
	
	// Todas Tabelas
	private final String key_id = "id";
	
	// Table Fretes
	private final String key_codFrete = "codFrete";
	/**
	 * Stores the freight owner's code taken from frete.getCodUsuario(). It is kept apart from
	 * codUsuario, which is the local signed-in user the cached row belongs to. getFretePreenchido
	 * reads it back into Frete.setCodUsuario.
	 */
	private final String key_codUsuarioCadastrado = "codUsuarioCadastrado"; 
	/**
	 * The same column name is used in the three queue tables, where it stores the enqueue time
	 * produced by getDateTime().
	 */
	private final String key_DataFormatada = "DataFormatada";
	private final String key_DescCidadeDestino = "DescCidadeDestino";
	private final String key_DescEmpresa = "DescEmpresa";
	private final String key_Telefone = "Telefone";
	private final String key_ContatoFrete = "ContatoFrete";
	/**
	 * peso and vlrFrete are declared INTEGER but are bound from Frete strings. SQLite's INTEGER
	 * affinity stores numeric-looking text as a number and keeps any other text unchanged.
	 * getFretePreenchido reads both back with getString.
	 */
	private final String key_peso = "peso";
	private final String key_vlrFrete = "vlrFrete";
	private final String key_DescEspecie = "DescEspecie";
	/**
	 * latitudeOrigem and longitudeOrigem are filled from frete.getLatitude() and getLongitude(),
	 * and read back into the same Frete fields.
	 */
	private final String key_latitudeOrigem = "latitudeOrigem";
	private final String key_longitudeOrigem = "longitudeOrigem";
	private final String key_DescCidadeOrigem = "DescCidadeOrigem";
	private final String key_DescTipoCarroceria = "DescTipoCarroceria";
	private final String key_DescTipoVeiculo = "DescTipoVeiculo";
	private final String key_CaminhoImagem = "CaminhoImagem";
	private final String key_codCidadeOrigem = "codCidadeOrigem";
	/**
	 * The freight CREATE statement spells several columns as string literals rather than through
	 * these constants: codUsuario, codCidadeDestino, descFrete, qtdVisualizacao, dtaCadastro,
	 * indAtivo and the Desc* text columns. Renaming one of these constants without editing that
	 * statement makes inserts and reads point at a column that does not exist.
	 */
	private final String key_codCidadeDestino = "codCidadeDestino";
	private final String key_descFrete = "descFrete";
	/**
	 * Local view count. setFreteVisualizado adds one to it. The notification and match queries
	 * only pick rows where it is 0, so a viewed freight is never pushed.
	 */
	private final String key_qtdVisualizacao = "qtdVisualizacao";
	private final String key_dtaCadastro = "dtaCadastro";
	/**
	 * Only rows with indAtivo = 1 qualify for getTodosFretesParaNotificacao and getFreteMatch. The
	 * list and search readers ignore it.
	 */
	private final String key_indAtivo = "indAtivo";
	/**
	 * Local score column named classificacao. Every list query sorts on it in descending order.
	 * Notification candidates need a score of 7 or more, and the first getFreteMatch query accepts
	 * 6 or more.
	 */
	private final String key_classificacao_app = "classificacao";
	/**
	 * Interest state, per updateInteresse: 1 means interested, -1 means discarded, 0 means
	 * untouched. The notification queries require 0. getTodosFretes filters on it unless it is
	 * given 100.
	 */
	private final String key_acao_app = "acao";
	/**
	 * Number of times a freight was pushed, incremented by setFreteNotificado. The notification
	 * fallbacks try values 0, 1, 2 and 3 in that order, so rows at 4 or more are never returned by
	 * them.
	 */
	private final String key_push_app = "push_app";
	
	// Table Usuario
	private final String key_TemCheckin = "TemCheckin";
	/**
	 * TipoVeiculo and TipoCarroceria hold the text names from the login JSON, which
	 * getUsuarioPreenchido writes back. getVeiculo instead resolves the codTipoVeiculo and
	 * codTipoCarroceria codes through the DAL lookups.
	 */
	private final String key_TipoVeiculo = "TipoVeiculo";
	private final String key_TipoCarroceria = "TipoCarroceria"; 
	/**
	 * Every reader maps 3 to ANUNCIANTE and 4 to TRANSPORTADOR. Any other value yields NENHUM, or
	 * leaves the Login type unset.
	 */
	private final String key_UsuarioPerfil = "UsuarioPerfil";
	private final String key_LatitudeCheckin = "LatitudeCheckin";
	private final String key_LongitudeCheckin = "LongitudeCheckin";
	/**
	 * Filled from the JSON key CodStatusUsuario or from codStatus, depending on which payload
	 * shape getContentValuesUsuario sees.
	 */
	private final String key_CodStatusUsuario = "CodStatusUsuario";
	/**
	 * Used only as a JSON key, in payloads without Nome and in the perfil-3 JSON rebuilt by
	 * getUsuarioPreenchido. No column has this name.
	 */
	private final String key_codStatus = "codStatus";
	private final String key_DescCidadeCheckin = "DescCidadeCheckin";
	private final String key_CodCidadeCheckin = "CodCidadeCheckin";
	private final String key_DataCheckin = "DataCheckin";
	private final String key_HoraCheckin = "HoraCheckin";
	private final String key_CodigoCheckin = "CodigoCheckin";	
	/**
	 * Nome and Email are the columns. nomeUsuario and email are only JSON keys of the other
	 * payload shape, and both shapes are stored into these two columns.
	 */
	private final String key_Nome = "Nome";	
	private final String key_nomeUsuario = "nomeUsuario";	
	private final String key_Email = "Email";
	/**
	 * SQLite column names are case-insensitive, so a column named email could not exist next to
	 * Email in the same table. This constant is only ever used as a JSON key.
	 */
	private final String key_email = "email";
	/**
	 * Set only from payloads that carry Nome. With the nomeUsuario shape an update leaves the
	 * stored value as it was.
	 */
	private final String key_CodCidadeUsuario = "CodCidadeUsuario";	
	/**
	 * Both payload shapes require this key. A missing key throws JSONException, which stops the
	 * filling of the remaining columns.
	 */
	private final String key_NomeCidadeEstadoUsuario = "NomeCidadeEstadoUsuario";
	private final String key_codVeiculo = "codVeiculo";
	private final String key_codTipoCarroceria = "codTipoCarroceria";
	private final String key_codTipoVeiculo = "codTipoVeiculo";
	private final String key_codUsuario = "codUsuario";
	private final String key_tokenUsuario = "tokenUsuario";
	private final String key_placa = "placa";
	/**
	 * The JSON boolean is stored as 1 or 0, and getUsuarioPreenchido turns it back into a boolean
	 * by comparing with 1.
	 */
	private final String key_indRastreador = "indRastreador";
	private final String key_descEmpresaRastreador = "descEmpresaRastreador";
	/**
	 * getContentValuesUsuario never writes this column, so it stays NULL. getInt then reads 0,
	 * which getUsuarioPreenchido reports as false.
	 */
	private final String key_DELETED = "DELETED";
	private final String key_ano = "ano";
	private final String key_descMarca = "descMarca";
	private final String key_descANTT = "descANTT";
	private final String key_capacidade = "capacidade";
	private final String key_descPerfilCarga = "descPerfilCarga";
	/**
	 * login and senha are written only by setCredenciais, stored exactly as passed, and read back
	 * by getCredenciais and getSenha.
	 */
	private final String key_login = "login";
	private final String key_senha = "senha";
	/**
	 * 1 marks the stored user as signed in. Every usuario reader adds ativo = 1 to its query, so a
	 * row without it counts as absent.
	 */
	private final String key_ativo = "ativo";
	
	// Table Cidades
	private final String key_descCidade = "descCidade";
	/**
	 * codCidade is the external city code used by addCidade as its match key. codEstado is turned
	 * to and from a two-letter sigla through EstadoDAL.
	 */
	private final String key_codCidade = "codCidade";
	private final String key_codEstado = "codEstado";
	private final String key_latitude = "latitude";
	private final String key_longitude = "longitude";
	
	// Table Fila Notificacoes
	private final String key_checkin = "checkin";
	// Table Fila Notificacoes Fretes
	private final String key_tipo_interesse = "tipoInteresse";
	
	// Table Fretes 
	private final String CREATE_TABLE_FRETES = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_FRETES 
						+ " (" 
						+ key_id + " INTEGER PRIMARY KEY," 
						+ key_codFrete + " INTEGER," 
						+ "codUsuario" + " INTEGER," 
						+ key_tokenUsuario + " TEXT," 
						+ key_classificacao_app + " INTEGER," 
						+ key_codUsuarioCadastrado 	+ " INTEGER," 
						+ "codCidadeDestino" 	+ " INTEGER," 
						+ key_codCidadeOrigem 	+ " INTEGER," 
						+ "descFrete" 			+ " TEXT," 
						+ "codEspecie" 			+ " INTEGER," 
						+ "qtdVisualizacao" 	+ " INTEGER," 
						+ "dtaInicio" 	+ " DATETIME," 
						+ "dtaTermino" 	+ " DATETIME," 
						+ "dtaEntrega" 	+ " DATETIME," 
						+ "dtaCadastro" 	+ " DATETIME," 
						+ "observacao" 	+ " TEXT," 
						+ "comprimento" 	+ " INTEGER," 
						+ "largura" 	+ " INTEGER," 
						+ "altura" 	+ " INTEGER," 
						+ key_peso 	+ " INTEGER," 
						+ key_vlrFrete 	+ " INTEGER," 
						+ "codFormaPagamento" 	+ " INTEGER," 
						+ "obsFormaPagamento" 	+ " TEXT," 
						+ "indRastreamento" 	+ " INTEGER," 
						+ "indSeguro" 	+ " INTEGER," 
						+ "indAtivo" 	+ " INTEGER," 
						+ "indAgenciamento" 	+ " INTEGER," 
						+ "DELETED" 	+ " INTEGER," 
						+ key_latitudeOrigem 	+ " TEXT," 
						+ key_longitudeOrigem 	+ " TEXT," 
						+ "latitudeDestino" 	+ " TEXT," 
						+ "longitudeDestino" 	+ " TEXT," 
						+ "indFreteDiario" 	+ " INTEGER," 
						+ "DescCidadeOrigem" + " TEXT," 
						+ "DescCidadeDestino" + " TEXT," 
						+ "DescEspecie" + " TEXT," 
						+ key_DataFormatada 	+ " TEXT," 
						+ "DescEmpresa" 	+ " TEXT," 
						+ key_Telefone 	+ " TEXT," 
						+ key_ContatoFrete 	+ " TEXT," 
						+ "DescTipoCarroceria" 	+ " TEXT," 
						+ "DescTipoVeiculo" 	+ " TEXT," 
						+ key_CaminhoImagem 	+ " TEXT," 
						+ "DescFormaPagamento" 	+ " TEXT," 
						+ key_acao_app 	+ " INTEGER," 
						+ key_push_app + " INTEGER" 
						+ ")";
	
	// Tabela Fila Notificacoes Fretes Visualizados
	private final String CREATE_TABLE_NOTIFICA_VISUALIZADOS = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS 
						+ " (" 
						+ key_id + " INTEGER PRIMARY KEY," 
						+ key_codFrete + " INTEGER," 
						+ key_codUsuario + " INTEGER," 
						+ key_tokenUsuario + " TEXT," 
						+ key_DataFormatada + " DATETIME" 
						+ ")";
		
	// Tabela Fila Notificacoes Fretes Interesses
	private final String CREATE_TABLE_NOTIFICA_INTERESSES = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE 
						+ " (" 
						+ key_id + " INTEGER PRIMARY KEY," 
						+ key_codFrete + " INTEGER," 
						+ key_tipo_interesse + " INTEGER," 
						+ key_codUsuario + " INTEGER," 
						+ key_tokenUsuario + " TEXT," 
						+ key_DataFormatada + " DATETIME" 
						+ ")";
	
	// Tabela Fila Notificacoes Checkin
	private final String CREATE_TABLE_NOTIFICA_CHECKIN = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_FILA_NOTIFICACOES_CHECKIN 
						+ " (" 
						+ key_id + " INTEGER PRIMARY KEY," 
						+ key_codUsuario + " INTEGER," 
						+ key_tokenUsuario + " TEXT," 
						+ key_checkin + " INTEGER," 
						+ key_placa + " TEXT," 
						+ key_LatitudeCheckin + " TEXT," 
						+ key_LongitudeCheckin + " TEXT," 
						+ key_DataFormatada + " DATETIME" 
						+ ")";
	
	// Table Usuario
	private final String CREATE_TABLE_USUARIO = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_USUARIO 
						+ " (" 
						+ key_id + " INTEGER PRIMARY KEY," 
						+ key_codUsuario + " INTEGER," 
						+ key_TemCheckin + " INTEGER," 
						+ key_TipoVeiculo + " TEXT," 
						+ key_TipoCarroceria + " TEXT," 
						+ key_UsuarioPerfil + " INTEGER," 
						+ key_LatitudeCheckin + " TEXT," 
						+ key_LongitudeCheckin + " TEXT," 
						+ key_CodStatusUsuario + " INTEGER," 
						+ key_DescCidadeCheckin + " TEXT," 
						+ key_CodCidadeCheckin + " INTEGER," 
						+ key_DataCheckin + " TEXT," 
						+ key_HoraCheckin + " TEXT," 
						+ key_CodigoCheckin + " INTEGER," 
						+ key_Nome + " TEXT," 
						+ key_Email + " TEXT," 
						+ key_CodCidadeUsuario + " INTEGER," 
						+ key_NomeCidadeEstadoUsuario + " TEXT," 
						+ key_codVeiculo + " INTEGER," 
						+ key_codTipoCarroceria + " INTEGER," 
						+ key_codTipoVeiculo + " INTEGER," 
						+ key_placa + " TEXT," 
						+ key_dtaCadastro + " DATETIME," 
						+ key_indRastreador + " INTEGER," 
						+ key_descEmpresaRastreador + " TEXT," 
						+ key_DELETED + " INTEGER," 
						+ key_ano + " INTEGER," 
						+ key_descMarca + " TEXT," 
						+ key_descANTT + " TEXT," 
						+ key_capacidade + " INTEGER," 
						+ key_descPerfilCarga + " TEXT," 
						+ key_login + " TEXT," 
						+ key_senha + " TEXT," 
						+ key_ativo + " INTEGER" 
						+ ")";
	
	// Table Cidades
	private final String CREATE_TABLE_CIDADES = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_CIDADES 
						+ " (" 
						+ key_id + " INTEGER PRIMARY KEY," 
						+ key_codCidade + " INTEGER," 
						+ key_codEstado + " INTEGER," 
						+ key_descCidade + " TEXT," 
						+ key_latitude + " TEXT," 
						+ key_longitude + " TEXT," 
						+ key_dtaCadastro + " DATETIME" 
						+ ")";

	/**
	 * Only records the file name and version. No database is opened until the first get*Database
	 * call.
	 */
	public DatabaseHelper (final Context context) {
		// The null factory makes queries return the default cursor type.
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.v(TAG, "DatabaseHelper().DATABASE_NAME: " + DATABASE_NAME + ", DATABASE_VERSION: "+ DATABASE_VERSION);
	}

	@Override
	public void onCreate (final SQLiteDatabase db) {
		// Runs when the database file is created, and again from onUpgrade after the drops. The IF
		// NOT EXISTS in each statement makes a repeated call on existing tables do nothing.
		Log.v(TAG, "onCreate()");
		
		// Criando tabelas		
		db.execSQL(CREATE_TABLE_FRETES);
		db.execSQL(CREATE_TABLE_NOTIFICA_VISUALIZADOS);
		db.execSQL(CREATE_TABLE_NOTIFICA_INTERESSES);
		db.execSQL(CREATE_TABLE_NOTIFICA_CHECKIN);
		db.execSQL(CREATE_TABLE_USUARIO);
		db.execSQL(CREATE_TABLE_CIDADES);
		
		Log.e(TAG, "CREATE_TABLE_FRETES: " + CREATE_TABLE_FRETES);
		Log.e(TAG, "CREATE_TABLE_NOTIFICA_VISUALIZADOS: " + CREATE_TABLE_NOTIFICA_VISUALIZADOS);
		Log.e(TAG, "CREATE_TABLE_NOTIFICA_INTERESSES: " + CREATE_TABLE_NOTIFICA_INTERESSES);
		Log.e(TAG, "CREATE_TABLE_NOTIFICA_CHECKIN: " + CREATE_TABLE_NOTIFICA_CHECKIN);
		Log.e(TAG, "CREATE_TABLE_USUARIO: " + CREATE_TABLE_USUARIO);
		Log.e(TAG, "CREATE_TABLE_CIDADES: " + CREATE_TABLE_CIDADES);
		
	}

	@Override
	public void onUpgrade (final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version bump, from any older version, drops all six tables and recreates them empty;
		// no data is migrated. The usuario row with credentials and every pending queue entry are
		// lost, so getUsuario reports NAO_ENCONTRADO until setUsuario runs again.
		Log.v(TAG, "onUpgrade(oldVersion: " + oldVersion + ", newVersion: "+ newVersion + ")");

		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRETES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILA_NOTIFICACOES_CHECKIN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USUARIO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CIDADES);

		// create new tables
		onCreate(db);
	}
	
	/****************************************************************************************
	 ********************************************* Begin CIDADE ************************************
	 ****************************************************************************************/
	
	public long addCidadesBatch(List<Cidade> cidades) {
		// Inserts every city with one compiled statement inside one transaction, stamping each
		// with getDateTime(). Returns the rowid of the last insert, or -1 for an empty list or
		// when anything throws. Existing codCidade values are not checked, so running it twice
		// stores each city twice, and getCidadesCount then counts both copies.
		Log.e(TAG, "####################");
   	 	Log.e(TAG, "addCidadesBatch(cidades.size(): " + cidades.size() + ")");
   	 	Log.e(TAG, "####################");
	    long result = -1;
	    String sQuery = "INSERT INTO " + TABLE_CIDADES + " ("
				  	+ key_codCidade 
				  	+ ", " + key_codEstado 
				  	+ ", " + key_descCidade
				  	+ ", " + key_latitude
				  	+ ", " + key_longitude
				  	+ ", " + key_dtaCadastro
				  	+ ") VALUES "
				  	+ "(?, ?, ?, ?, ?, ?);";
	    
	    // Returns -1 before any database is opened, so an empty download leaves the table as it
	    // was.
	    if(cidades.size() == 0) {
	    	return result;
	    }
	
	    SQLiteDatabase dbW = this.getWritableDatabase();
	    SQLiteStatement stmt = null;
	    
	    try {
		    // Without the explicit transaction each executeInsert would commit on its own. Here
		    // the whole list commits together or not at all.
		    dbW.beginTransaction();
		    stmt = dbW.compileStatement(sQuery);
	   	 
	   		 for (int i = 0; i < cidades.size(); i++){
	   			// bindString throws IllegalArgumentException for null. A city with a null name,
	   			// latitude or longitude therefore aborts the loop, skips setTransactionSuccessful
	   			// and rolls back every city already inserted in this call.
	   			stmt.bindLong(1, cidades.get(i).getCodigo());
	   			stmt.bindLong(2, cidades.get(i).getCodEstado());
	   			stmt.bindString(3, cidades.get(i).getNome());
	   			stmt.bindString(4, cidades.get(i).getLatitude());
	   			stmt.bindString(5, cidades.get(i).getLongitude());
	   			stmt.bindString(6, getDateTime());
	   			
	   			// Overwritten on each pass, so only the last rowid survives. For example, three
	   			// cities inserted into an empty table return 3.
	   			result = stmt.executeInsert();
	   	 
	   			stmt.clearBindings();
	   		 }
	   		 
	   		 // Must stay the last step in the try block. Anything that throws after it would still
	   		 // let endTransaction commit.
	   		 dbW.setTransactionSuccessful();
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	
	    	Crashlytics.logException(ex);
	    	
	    	result = -1;
	    }
	    finally {
	    	 if (dbW != null) {
	            if (dbW.isOpen()) {
	
	            	// Commits when the transaction was marked successful and rolls back otherwise.
	            	// It runs in finally so that each beginTransaction is closed on both the
	            	// success and the failure path.
	            	dbW.endTransaction();
	            }
	          }
	    }  
		
		return result;
	}
	
	public long addCidade(Cidade cidade) {
		// Upserts one city keyed by codCidade. It updates all rows carrying that code, or inserts
		// when there are none. Returns the number of rows updated or the new rowid, and -1 for
		// code 0 or a failed insert. Unlike the batch insert, it never adds a second row for a
		// code already present.
		Log.v(TAG, "addCidade(" + cidade.getNome() + ")");
		
		long result = -1;
		
		// Code 0 is the same value VerificaCidadeExiste reads as "not found", so such a city is
		// never stored.
		if(cidade.getCodigo() == 0) {
			return result;
		}
		
		ContentValues values = new ContentValues();
		
		values.put("codCidade", cidade.getCodigo());
		values.put("descCidade", cidade.getNome());
		values.put("latitude", cidade.getLatitude());
		values.put("longitude", cidade.getLongitude());
		values.put("codEstado", cidade.getCodEstado());
		values.put("dtaCadastro", getDateTime());
		
		String sQuery = "SELECT * FROM " + TABLE_CIDADES + " WHERE " + key_codCidade + " = " + cidade.getCodigo();
		SQLiteDatabase dbR = this.getReadableDatabase();
		SQLiteDatabase dbW = this.getWritableDatabase();
		Cursor cursor = dbR.rawQuery(sQuery, null);
		
		try {
			if(cursor != null && cursor.moveToFirst()) {
				result = dbW.update(TABLE_CIDADES, values, key_codCidade + " = ?", new String[] { String.valueOf(cidade.getCodigo()) });
			}
			else {
				result = dbW.insert(TABLE_CIDADES, null, values); 
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		finally {
			cursor.close();
		}
		
		return result;
	}
	
	public List<Cidade> getCidadesByEstado(int codEstado) {
		// Returns one state's cities sorted by name in ascending order, with plain names and no
		// sigla suffix. The list is empty when the table is missing or the state has no rows. If a
		// read throws partway, the cities read so far are still returned.
		Log.v(TAG, "getCidadeByEstado(" + codEstado + ")");
		
		List<Cidade> cidades = new ArrayList<Cidade>();
		
        if(!isTabelaCidadesExiste()) {
        	return cidades;
        }	
		
        String sQuery = "SELECT * FROM " + TABLE_CIDADES + " WHERE " + key_codEstado + " = " + codEstado + " ORDER BY " + key_descCidade +" ASC";
	    Log.d(TAG, sQuery);
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(sQuery, null);
	    
	  	// looping through all rows and adding to list
	    try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Cidade cidade = new Cidade();
					
					cidade.setCodigo(cursor.getInt(cursor.getColumnIndex(key_codCidade)));
					cidade.setNome(cursor.getString(cursor.getColumnIndex(key_descCidade)));
					cidade.setCodEstado(cursor.getInt(cursor.getColumnIndex(key_codEstado)));
					cidade.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
					cidade.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
	
					cidades.add(cidade);
				} while (cursor.moveToNext());
			}
	    }
	    catch(Exception ex) {
	    	ex.printStackTrace();
	    }
	    finally {
	    	cursor.close();
	    }
	  	
		Log.w(TAG, "cidades.size(): " + cidades.size());
    
		return cidades;
	}
	
	public Cidade getCidadeByNomeCidadeNomeEstado(String descCidade) {
		// Looks up a city from text shaped as "Name / UF". The regex must match the whole string,
		// which must end in whitespace, a slash, whitespace and two uppercase letters. Returns an
		// empty Cidade with code 0 when the table is missing, the format does not match, or no row
		// is found.
		Log.e(TAG, "getCidadeByNomeCidadeNomeEstado("+ descCidade +")");
		
		Cidade cidade = new Cidade();
		
		Log.e(TAG, "getCidadeByNomeCidadeNomeEstado(). isTabelaCidadesExiste(): " + isTabelaCidadesExiste());
		Log.e(TAG, "getCidadeByNomeCidadeNomeEstado(). cidadeEstado.matches: " + descCidade.matches(".*\\s\\/\\s[A-Z]{2}"));
		Log.e(TAG, "getCidadeByNomeCidadeNomeEstado(). cidadeEstado != null: " + (descCidade != null));
		
		// Text such as "Santos/SP" or "Santos / sp" fails the pattern and returns the empty Cidade
		// at once.
		if((!isTabelaCidadesExiste()) || (descCidade != null && !descCidade.matches(".*\\s\\/\\s[A-Z]{2}"))) {
			return cidade;
		}	
				
		String nomeCidade = null;
		String siglasEstado = null;
		String separador = "/";
		
	    if(descCidade.trim().toLowerCase().contains(separador.toLowerCase())) {
	    	try {
	    		// The split assumes exactly one space on each side of the first slash. For "Santos
	    		// / SP", indexOf gives 7, substring(0, 6) gives "Santos" and substring(9) gives
	    		// "SP". A city name that itself contains "/" would be split at that earlier slash
	    		// instead.
	    		int indexSeparador = descCidade.indexOf(separador);
	    		nomeCidade = descCidade.substring(0, indexSeparador - 1);
	    		siglasEstado = descCidade.substring(indexSeparador + 2);
	    	}
	    	catch (Exception ex) {
	    		ex.printStackTrace();
	    		
	    		Crashlytics.log(Log.WARN, "getCidadeByNomeCidadeNomeEstado", "cidadeEstado: " + descCidade);
	    		Crashlytics.logException(ex);
	    		
	    		return cidade;
	    	}
	    }
		
        // The = comparison uses SQLite's default BINARY collation, so the name must match the
        // stored descCidade exactly, including case and accents.
        String sQuery = "SELECT * FROM " + TABLE_CIDADES + " WHERE ";
        sQuery += key_codEstado + " = ? AND " + key_descCidade + " = ?";
        sQuery += " LIMIT 1";
        
        Log.e(TAG, "getCidadeByNomeCidadeNomeEstado(). key_codEstado: " + key_codEstado);
        Log.e(TAG, "getCidadeByNomeCidadeNomeEstado(). key_descCidade: " + key_descCidade);
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    // The sigla becomes a state code through EstadoDAL and is bound as a string parameter next
	    // to the city name.
	    Cursor cursor = db.rawQuery(sQuery, new String[] { String.valueOf(EstadoDAL.getCodigoFromSiglas(siglasEstado)), nomeCidade });
	    
	  	// looping through all rows and adding to list
	    try {
			if (cursor != null && cursor.moveToFirst()) {
				Log.e(TAG, "getCidadeByNomeCidadeNomeEstado(). ACHOU CIDADE");
					
				cidade.setCodigo(cursor.getInt(cursor.getColumnIndex(key_codCidade)));
				cidade.setNome(cursor.getString(cursor.getColumnIndex(key_descCidade)));
				cidade.setCodEstado(cursor.getInt(cursor.getColumnIndex(key_codEstado)));
				cidade.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
				cidade.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
			}
	    }
	    catch(Exception ex) { 
		    Crashlytics.logException(ex);
		    ex.printStackTrace();
	    }
	    finally {
	    	cursor.close();
	    }
  	
		return cidade;
	}
	
	public boolean VerificaCidadeExiste(String descCidade) {
		// Every failure path of the lookup returns code 0, so this is true only when a row was
		// actually found.
		Log.e(TAG, "VerificaCidadeExiste("+ descCidade + ")");
		
		boolean isCidadeExiste = false;
		
		Cidade cidade = getCidadeByNomeCidadeNomeEstado(descCidade);
		
		if(cidade.getCodigo() != 0 ) {
			isCidadeExiste = true;
		}
		
		return isCidadeExiste;
	}
	
	public List<Cidade> getTodasCidadesEstado() {
		// Returns every city sorted by name, with " / " and the state sigla appended to each name.
		// That is the same shape getCidadeByNomeCidadeNomeEstado parses, so a chosen entry can be
		// passed straight back to it.
		Log.v(TAG, "getTodasCidadesEstado()");
		
		List<Cidade> cidadesEstado = new ArrayList<Cidade>();
		
        if(!isTabelaCidadesExiste()) {
        	return cidadesEstado;
        }
		
        String sQuery = "SELECT * FROM " + TABLE_CIDADES + " ORDER BY " + key_descCidade +" ASC";
	    Log.d(TAG, sQuery);
	    
	    SQLiteDatabase dbr = this.getReadableDatabase();
	    Cursor cursor = dbr.rawQuery(sQuery, null);
	    
	  	// looping through all rows and adding to list
	    try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Cidade cidadeEstado = new Cidade();
					
					cidadeEstado.setCodigo(cursor.getInt(cursor.getColumnIndex(key_codCidade)));
					// A row with descCidade "Santos" and a codEstado whose sigla is "SP" becomes
					// the name "Santos / SP". Sorting still uses the plain descCidade.
					cidadeEstado.setNome(cursor.getString(cursor.getColumnIndex(key_descCidade)) + " / " + EstadoDAL.getSiglasFromCodigo(cursor.getInt(cursor.getColumnIndex(key_codEstado))));
					cidadeEstado.setCodEstado(cursor.getInt(cursor.getColumnIndex(key_codEstado)));
					cidadeEstado.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
					cidadeEstado.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
	
					cidadesEstado.add(cidadeEstado);
				} while (cursor.moveToNext());
			}
	    }
	    catch(Exception ex) { 
	    	ex.printStackTrace();
	    }
	    finally {
	    	cursor.close();
	    }
	  	
		Log.w(TAG, "cidadesEstado.size(): " + cidadesEstado.size());
    
		return cidadesEstado;
	}
	
	public List<Cidade> getTodasCidades() {
		// Like getTodasCidadesEstado, but each name is left without the state suffix.
		Log.v(TAG, "getTodasCidades()");
		
		List<Cidade> cidades = new ArrayList<Cidade>();
		
        if(!isTabelaCidadesExiste()) {
        	return cidades;
        }	
		
        String sQuery = "SELECT * FROM " + TABLE_CIDADES + " ORDER BY " + key_descCidade +" ASC";
	    Log.d(TAG, sQuery);
	    
	    SQLiteDatabase dbr = this.getReadableDatabase();
	    Cursor cursor = dbr.rawQuery(sQuery, null); 
	    
  	// looping through all rows and adding to list
    try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Cidade cidade = new Cidade();
					
					cidade.setCodigo(cursor.getInt(cursor.getColumnIndex(key_codCidade)));
					cidade.setNome(cursor.getString(cursor.getColumnIndex(key_descCidade)));
					cidade.setCodEstado(cursor.getInt(cursor.getColumnIndex(key_codEstado)));
					cidade.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitude)));
					cidade.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitude)));
	
					cidades.add(cidade);
				} while (cursor.moveToNext());
			}
    }
    catch(Exception ex) { 
    	ex.printStackTrace();
    }
    finally {
    	cursor.close();
    }
		
		Log.w(TAG, "cidades.size(): " + cidades.size());
  		
		return cidades;
	}
	
	public int getCidadesCount() {
		// Counts the rows by fetching all of them and reading cursor.getCount(). Returns 0 when
		// the table is missing.
		Log.v(TAG, "getCidadesCount()");
		
		int count = 0;
		
        if(!isTabelaCidadesExiste()) {
        	return count;
        }	
		
		String sQuery = "SELECT * FROM " + TABLE_CIDADES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sQuery, null);
		count = cursor.getCount();
		cursor.close();
		Log.w(TAG, "getCidadesCount(). count: " + count);
		
		return count;
	}
	
	public boolean verificaIntegridadeTableCidades() {
		// True only when more than 5300 cities are stored. Exactly 5300, an empty table and a
		// missing table all return false.
		int count = getCidadesCount();
		
		if(count > 5300) {
			return true;
		}
		
		return false;
		
	}
	
	
	/****************************************************************************************
	 ********************************************* End CIDADE ************************************
	 ****************************************************************************************/
	
	/***********************************************************************************************
	 *************************************** Begin FRETES ***************************************
	 ***********************************************************************************************/
	
	public long updateClassificacaoFreteBatch(List<Frete> fretes) {
		// Sets the local score of each listed freight for the active user, inside one transaction.
		// Returns the rows changed by the last update only, so it is 0 when the last freight is
		// not cached, or -1 for an empty list or any failure. A failure rolls back every update in
		// the call. Freights that are not cached are skipped without notice.
		Log.e(TAG, "####################");
   	 	Log.e(TAG, "updateClassificacaoFreteBatch(fretes.size(): " + fretes.size() + ")");
   	 	Log.e(TAG, "####################");
		
		long result = -1;
		
	    String sQuery = "UPDATE " + TABLE_FRETES + " SET " 
	    			+ key_classificacao_app + " = ? WHERE " 
	    			+ key_codFrete + " = ? AND " 
	    			+ key_codUsuario + " = ?;";
	    
	    if(fretes.size() == 0) return result;
	
	    SQLiteDatabase dbW = this.getWritableDatabase();
	    SQLiteStatement stmt = null;
	    
	    try {
		    dbW.beginTransaction();
		    stmt = dbW.compileStatement(sQuery);
		    
		    for(Frete frete : fretes) {
		    	stmt.bindLong(1, frete.getClassificacao());
	   			stmt.bindLong(2, frete.getCodigo());
	   			// getCodUsuario is read again for every freight. Each read runs its queries on the
	   			// same connection that holds the open transaction.
	   			stmt.bindLong(3, getCodUsuario());
	   			
	   			// executeUpdateDelete returns the number of rows the UPDATE touched, which is
	   			// normally 0 or 1 for one (codFrete, user) pair.
	   			result = stmt.executeUpdateDelete();
		    	
		    	stmt.clearBindings();
		    }
	   		 
	   		 dbW.setTransactionSuccessful();
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	
	    	Crashlytics.logException(ex);
	    	
	    	result = -1;
	    }
	    finally {
	    	 if (dbW != null) {
	            if (dbW.isOpen()) {
	
	            	dbW.endTransaction();
	            }
	          }
	    }  
		
		return result;
	}
	
	public long addFretesBatch(List<Frete> fretes) {
		// Inserts each freight for the active user with one compiled statement and one
		// transaction. Existing (codFrete, codUsuario) rows are not looked up, so freights already
		// cached get a second row; addFrete is the upserting path. Returns the last rowid, or -1
		// for an empty list or any failure, which rolls the whole batch back.
		Log.e(TAG, "####################");
   	 	Log.e(TAG, "addFretesBatch(fretes.size(): " + fretes.size() + ")");
   	 	Log.e(TAG, "####################");
		
		long result = -1;
		
	    String sQuery = "INSERT INTO " + TABLE_FRETES + " ("
						+ key_codFrete + ", "
						+ key_codUsuario + ", " 
						+ key_codUsuarioCadastrado + ", " 
						+ key_DataFormatada + ", " 
						+ key_DescCidadeDestino + ", "
 						+ key_DescEmpresa + ", "
 						+ key_Telefone + ", "
 						+ key_ContatoFrete + ", "
 						+ key_peso + ", "
 						+ key_vlrFrete + ", "
 						+ key_DescEspecie + ", "
 						+ key_latitudeOrigem + ", "
 						+ key_longitudeOrigem + ", "
 						+ key_DescCidadeOrigem + ", "
 						+ key_DescTipoCarroceria + ", "
 						+ key_DescTipoVeiculo + ", "
 						+ key_CaminhoImagem + ", "
 						+ key_codCidadeOrigem + ", "
 						+ key_codCidadeDestino + ", "
 						+ key_descFrete + ", "
 						+ key_dtaCadastro + ", "
 						+ key_indAtivo + ", " 
 						+ key_classificacao_app + ", " 
 						+ key_acao_app + ", " 
 						+ key_qtdVisualizacao + ", " 
 						+ key_push_app 
					  	+ ") VALUES "
					  	+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"; 
	    
	    if(fretes.size() == 0) return result;
	
	    SQLiteDatabase dbW = this.getWritableDatabase();
	    SQLiteStatement stmt = null;
	    
	    try {
		    dbW.beginTransaction();
		    stmt = dbW.compileStatement(sQuery);
	   	 
	   		 for (Frete frete : fretes){
	   			// Bind positions follow the column list above: 26 columns, 26 placeholders and 26
	   			// binds. Adding or moving a column means changing all three together.
	   			stmt.bindLong(1, frete.getCodigo());
	   			// The row owner is the local user, while position 3 stores the freight's own
	   			// codUsuario in codUsuarioCadastrado.
	   			stmt.bindLong(2, getCodUsuario());
	   			stmt.bindLong(3, frete.getCodUsuario());
	   			stmt.bindString(4, frete.getDataFormatada());
	   			stmt.bindString(5, frete.getDestino());
	   			stmt.bindString(6, frete.getEmpresa());
	   			stmt.bindString(7, frete.getTelefone());
	   			stmt.bindString(8, frete.getContatoFrete());
	   			stmt.bindString(9, frete.getPeso());
	   			stmt.bindString(10, frete.getValor());
	   			stmt.bindString(11, frete.getEspecie());
	   			stmt.bindString(12, frete.getLatitude());
	   			stmt.bindString(13, frete.getLongitude());
	   			stmt.bindString(14, frete.getOrigem());
	   			stmt.bindString(15, frete.getTipoCarroceria());
	   			stmt.bindString(16, frete.getTipoVeiculo());
	   			// bindString rejects null. One freight with a null text field, such as a missing
	   			// image path, makes the whole batch roll back and return -1.
	   			stmt.bindString(17, frete.getCaminhoImagem());
	   			stmt.bindLong(18, frete.getCodigoCidadeOrigem());
	   			stmt.bindLong(19, frete.getCodigoCidadeDestino());
	   			stmt.bindString(20, frete.getDescFrete());
	   			stmt.bindString(21, frete.getDataCadastro());
	   			stmt.bindLong(22, frete.getAtivo());
	   			stmt.bindLong(23, frete.getClassificacao());
	   			stmt.bindLong(24, frete.getAcao());
	   			stmt.bindLong(25, frete.getQtyVisualizacao());
	   			stmt.bindLong(26, frete.getPushQty());
	   			
	   			result = stmt.executeInsert();
	   	 
	   			stmt.clearBindings();
	   		 }
	   		 
	   		 dbW.setTransactionSuccessful();
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	
	    	Crashlytics.logException(ex);
	    	
	    	result = -1;
	    }
	    finally {
	    	 if (dbW != null) {
	            if (dbW.isOpen()) {
	
	            	dbW.endTransaction();
	            }
	          }
	    }  
		
		return result;
	}
	
	public long addFrete(final Frete frete) {
		// Upserts one freight keyed by (codFrete, active user). The update rewrites every column
		// produced by getContentValuesFretes, including classificacao, acao, qtdVisualizacao and
		// push_app. Local state on the cached row is therefore replaced by whatever the incoming
		// Frete carries. Returns rows updated or the new rowid, and -1 for code -1 or a failed
		// insert.
		Log.v(TAG, "addFrete(" + frete.getCodigo() + ")");
		
		long result = -1;
		
		if(frete.getCodigo() == -1) {
			return result;
		}
		
		ContentValues values = new ContentValues();
		// ContentValues accepts null values, unlike bindString, so null Frete fields are stored
		// here as NULL instead of aborting.
		values = getContentValuesFretes(frete);
		
		String sQuery = "SELECT " + key_codFrete + ", " + key_codUsuarioCadastrado + " FROM " + TABLE_FRETES 
					  			+ " WHERE " + key_codFrete + " = " + frete.getCodigo() 
					  			+ " AND " + key_codUsuario + " = " + getCodUsuario();
		SQLiteDatabase dbR = this.getReadableDatabase();
		SQLiteDatabase dbW = this.getWritableDatabase();
		Cursor cursor = dbR.rawQuery(sQuery, null);
	
		try {
			if(cursor != null && cursor.moveToFirst()) {
				result = dbW.update(TABLE_FRETES, values, 
											  key_codFrete + " = ? AND "
											+ key_codUsuario + " = ? ", 
											new String[] { String.valueOf(frete.getCodigo()), String.valueOf(getCodUsuario()) });
			}
			else {
				result = dbW.insert(TABLE_FRETES, null, values); 
			}
		}
		catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}
		
		return result;
	}
	
	public Frete getFreteById(long codFrete) { 
		// Returns the active user's cached freight with this code, or an empty Frete when the
		// table is missing or no row matches. It runs the same query as getFreteByCodFrete, with
		// extra logging.
		Log.v(TAG, "getFreteById(codFrete: " + codFrete + ")");
		
		Frete frete = new Frete();
		
		if(!isTabelaFretesExiste()) {
			return frete;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codFrete + " = " + codFrete + " AND " + key_codUsuario + " = " + getCodUsuario();
		Log.d(TAG, sQuery);
		Cursor cursor = db.rawQuery(sQuery, null);
		
		try {
			 if(cursor != null && cursor.moveToFirst()) {
				 cursor.moveToFirst();
				 frete = getFretePreenchido(cursor);
			 }
		}
		catch (Exception ex) { 
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}
		
		return frete;
	}
	
	public Frete getFreteByCodFrete(long codFrete) {
		// Same lookup as getFreteById, without logging.
		Frete frete = new Frete();
		
		if(!isTabelaFretesExiste()) {
			return frete;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codFrete + " = " + codFrete + " AND " + key_codUsuario + " = " + getCodUsuario();
		Cursor cursor = db.rawQuery(sQuery, null);
		
		try {
			 if(cursor != null && cursor.moveToFirst()) {
				 cursor.moveToFirst();
				 frete = getFretePreenchido(cursor);
			 }
		}
		catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}
		
		return frete;
	}
	
	public List<Frete> getFretes(int pagina, int acao) {		
		// Example: pagina 2 with acao 1 gives LIMIT 25 OFFSET 50 with acao = 1, that is the 51st
		// to 75th interested freights by score.
		return getTodosFretes(QTY_FRETES, QTY_FRETES * (pagina), acao);
	}
	
	public List<Frete> getTodosFretes() {		
		// A limit of 0 drops the LIMIT clause, and acao 100 drops the acao filter, so this returns
		// every cached freight of the active user.
		return getTodosFretes(0, 0, 100);
	}
	
	public List<Frete> getTodosFretes(int fretes_por_consulta, int fretes_desde, int acao) {
		// Lists the active user's freights sorted by score in descending order. Rows with equal
		// classificacao have no tiebreak in the ORDER BY, so their relative order across pages is
		// not fixed.
		Log.v(TAG, "getTodosFretes(qty_fretes: " + fretes_por_consulta + ", fretes_desde: " + fretes_desde + ", frete_acao: " + acao + ")");
		
		List<Frete> fretes = new ArrayList<Frete>();
		
        if(!isTabelaFretesExiste()) {
        	return fretes;
        }	
		
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario();
		
		// 100 is the "any state" value. Real acao values are -1, 0 and 1.
		if(acao != 100) {
			sQuery += " AND " + key_acao_app + " = " + acao;
		}
		
		sQuery += " ORDER BY " + key_classificacao_app + " DESC";

		// OFFSET is added only together with LIMIT, as SQLite requires, so fretes_desde has no
		// effect when fretes_por_consulta is 0.
		if(fretes_por_consulta != 0) {
			sQuery += " LIMIT " + fretes_por_consulta + " OFFSET " + fretes_desde;
		}
		
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor cursor = dbr.rawQuery(sQuery, null); 
	
		// looping through all rows and adding to list
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Frete frete = new Frete();
					
					frete = getFretePreenchido(cursor);
					
					// Adding frete to list
					fretes.add(frete);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex) { 
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}

		Log.w(TAG, "fretes.size(): " + fretes.size());
		
		return fretes;
	}
	
	public List<Frete> getBuscaFretes(String siglaPartida, String cidadePartida, String descTipoVeiculo, final String descTipoCarroceria) {
		Log.e(TAG, "getBuscaFretes(" + siglaPartida + ", " + cidadePartida + ", " + descTipoVeiculo + ", " + descTipoCarroceria + ")");
		
		List<Frete> fretes = new ArrayList<Frete>();
		
        if(!isTabelaFretesExiste()) {
        	return fretes;
        }	
		
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario();
		List<String> args = new ArrayList<String>();
		
		String estadoCidade = "/" + siglaPartida;
		String cidadeEstado = cidadePartida + estadoCidade;
		
		// "Todas as Cidades" anywhere in the city text, in any case, switches to a state-wide
		// match. LIKE "%/SP%" accepts any origin whose text contains "/SP".
		if(cidadePartida.toLowerCase().contains("Todas as Cidades".toLowerCase())) {							
			sQuery += " AND " + key_DescCidadeOrigem + " LIKE ?";
			args.add("%" + estadoCidade + "%");
		}
		else {
			sQuery += " AND " + key_DescCidadeOrigem + " = ?";
			args.add(cidadeEstado);
		}
		
		// The "all types" label skips the filter. Otherwise LIKE matches the type as a substring,
		// and SQLite's LIKE ignores case only for ASCII letters, so accented letters must match
		// exactly.
		if(!descTipoVeiculo.toLowerCase().contains("Todos Tipos de Veículos".toLowerCase())) {
			sQuery += " AND " + key_DescTipoVeiculo + " LIKE ?";
			args.add("%" + descTipoVeiculo + "%");
		}
		
		if(!descTipoCarroceria.toLowerCase().contains("Todos Tipos de Carroceria".toLowerCase())) {
			sQuery += " AND " + key_DescTipoCarroceria + " LIKE ?";
			args.add("%" + descTipoCarroceria + "%");
		}
		
		sQuery += " ORDER BY " + key_classificacao_app + " DESC";

		Log.d(TAG, sQuery);
		
		SQLiteDatabase dbr = this.getReadableDatabase();
		// Arguments are added in the same order as their clauses, which keeps each value aligned
		// with its "?" placeholder.
		Cursor cursor = dbr.rawQuery(sQuery, args.toArray(new String[args.size()])); 

		// looping through all rows and adding to list
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Frete frete = new Frete();
					
					frete = getFretePreenchido(cursor);
					
					// Adding frete to list
					fretes.add(frete);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex) { 
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}

		Log.w(TAG, "fretes.size(): " + fretes.size());

		return fretes;
	}
	
	public List<Frete> getBuscaFretesComDestino(String siglaPartida, String cidadePartida, String siglaDestino, final String cidadeDestino, String descTipoVeiculo, final String descTipoCarroceria) {
		// Same search as getBuscaFretes plus an optional destination. The destination clause is
		// appended before the origin clause, and its argument is added first for the same reason.
		// For example, siglaDestino "RJ" with "Todas as Cidades" adds DescCidadeDestino LIKE
		// "%/RJ%".
		Log.e(TAG, "getBuscaFretesComDestino(" + siglaPartida + ", " + cidadePartida + ", " + siglaDestino + ", " + cidadeDestino + ", " + descTipoVeiculo + ", " + descTipoCarroceria + ")");
		
		List<Frete> fretes = new ArrayList<Frete>();
		
        if(!isTabelaFretesExiste()) {
        	return fretes;
        }	
		
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario();
		List<String> args = new ArrayList<String>();
		
		String estadoCidade = "/" + siglaPartida;

		// matches("") is true only for the empty string, so any non-empty siglaDestino turns the
		// destination filter on.
		if(!siglaDestino.matches("")) {
			String estadoCidadeDestino = "/" + siglaDestino;
		
			if(cidadeDestino.toLowerCase().contains("Todas as Cidades".toLowerCase())) {							
				sQuery += " AND " + key_DescCidadeDestino + " LIKE ?";
				args.add("%" + estadoCidadeDestino + "%");
			}
			else {
				String cidadeEstado = cidadeDestino + estadoCidadeDestino;
				
				sQuery += " AND " + key_DescCidadeDestino + " = ?";
				args.add(cidadeEstado);
			}
		}
		
		
		if(cidadePartida.toLowerCase().contains("Todas as Cidades".toLowerCase())) {							
			sQuery += " AND " + key_DescCidadeOrigem + " LIKE ?";
			args.add("%" + estadoCidade + "%");
		}
		else {
			String cidadeEstado = cidadePartida + estadoCidade;
			
			sQuery += " AND " + key_DescCidadeOrigem + " = ?";
			args.add(cidadeEstado);
		}
		
		if(!descTipoVeiculo.toLowerCase().contains("Todos Tipos de Veículos".toLowerCase())) {
			sQuery += " AND " + key_DescTipoVeiculo + " LIKE ?";
			args.add("%" + descTipoVeiculo + "%");
		}
		
		if(!descTipoCarroceria.toLowerCase().contains("Todos Tipos de Carroceria".toLowerCase())) {
			sQuery += " AND " + key_DescTipoCarroceria + " LIKE ?";
			args.add("%" + descTipoCarroceria + "%");
		}
		
		sQuery += " ORDER BY " + key_classificacao_app + " DESC";

		Log.d(TAG, sQuery);
		
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor cursor = dbr.rawQuery(sQuery, args.toArray(new String[args.size()])); 

		// looping through all rows and adding to list
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Frete frete = new Frete();
					
					frete = getFretePreenchido(cursor);
					
					// Adding frete to list
					fretes.add(frete);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex) { 
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}
		
		Log.w(TAG, "fretes.size(): " + fretes.size());

		return fretes;
	}
	
	public List<Frete> getTodosFretesByClassificacao(int classificacao) {
		// Returns the active user's freights whose score equals the given value exactly. There is
		// no ORDER BY, so the order is not fixed.
		Log.v(TAG, "getTodosFretesByClassificacao(" + classificacao + ")");
		
		List<Frete> fretes = new ArrayList<Frete>();
		
		if(!isTabelaFretesExiste()) {
			return fretes;
		}
        
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_classificacao_app + " = " + classificacao + " AND " + key_codUsuario + " = " + getCodUsuario();
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor cursor = dbr.rawQuery(sQuery, null); 
		
		// looping through all rows and adding to list
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Frete frete = new Frete();
					
					frete = getFretePreenchido(cursor);
					
					// Adding frete to list
					fretes.add(frete);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}
	
		return fretes;
	}
	
	public List<Frete> getTodosFretesByClassificacaoMinima(int classificacao) {
		// Returns freights scored at or above the given value, also unordered. The log label
		// reuses the name of the exact-score method.
		Log.v(TAG, "getTodosFretesByClassificacao(" + classificacao + ")");
		
		List<Frete> fretes = new ArrayList<Frete>();
		
		if(!isTabelaFretesExiste()) {
			return fretes;
		}
        
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_classificacao_app + " >= " + classificacao + " AND " + key_codUsuario + " = " + getCodUsuario();
		Log.d(TAG, sQuery);
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor cursor = dbr.rawQuery(sQuery, null); 
		
		// looping through all rows and adding to list
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Frete frete = new Frete();
					
					frete = getFretePreenchido(cursor);
					
					// Adding frete to list
					fretes.add(frete);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception ex) { 
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			cursor.close();
		}
		
	
		return fretes;
	}
	
	public List<Integer> getTodosFretesID() {
		// Returns only the codFrete values of the active user's cached freights, in no fixed
		// order.
		Log.v(TAG, "getTodosFretes()");
		
        List<Integer> todos = new ArrayList<Integer>();
        
        if(!isTabelaFretesExiste()) {
			return todos;
		}
        	
        String sQuery = "SELECT " + key_codFrete + " FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario();
        Log.d(TAG, sQuery);
        SQLiteDatabase dbr = this.getReadableDatabase();
        Cursor cursor = dbr.rawQuery(sQuery, null); 

        // looping through all rows and adding to list
        try {
	        if (cursor != null && cursor.moveToFirst()) {
	    		do {
	    			todos.add(cursor.getInt(cursor.getColumnIndex(key_codFrete)));
	          	} while(cursor.moveToNext());
	      	}
        }
        catch (Exception ex) { 
        	Crashlytics.logException(ex);
        	ex.printStackTrace();
	    }
	    finally {
	    	cursor.close();
	    }

	    return todos;
	}
	
	public void delFreteByCodFrete(int codFrete) {
		// Removes the cached row and then the freight's entries in the viewed queue and both
		// interest queues, so a deleted freight is not reported later. The check-in queue is not
		// per freight and is left alone.
		Log.v(TAG, "delFreteByCodFrete(codFrete: " + codFrete + ")");
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FRETES, key_codFrete + " = ? AND " + key_codUsuario + " = ? ", new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()) });
		
		delNotificacoesByCodFrete(codFrete);
	}
	
	public int getFreteCount() {
		// Counts the active user's cached freights. Returns 0 when the table is missing.
		Log.v(TAG, "getFreteCount()");
		
		int count = 0;
		
        if(!isTabelaFretesExiste()) {
			return count;
		}	
		
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario();
		Cursor cursor = this.getReadableDatabase().rawQuery(sQuery, null);
		count = cursor.getCount();
		cursor.close();

		return count;
	}
	
	/**
	 * Collects push candidates: untouched (acao 0), unviewed, active and scored 7 or more. It
	 * tries push_app tiers 0, 1, 2 and 3 in turn and returns every row of the first tier that is
	 * not empty, best score first. For example, with no rows at push 0 and two at push 1, it
	 * returns those two.
	 */
	public List<Frete> getTodosFretesParaNotificacao() {
		// MUITO IMPORTANTE: verificar getMatchFrete e getTodosFretesParaNotificacao com atenção 
		Log.v(TAG, "getTodosFretesParaNotificacao()");
		
		List<Frete> fretes = new ArrayList<Frete>();
		
		if(!isTabelaFretesExiste()) {
			return fretes;
		}
    
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
													+ " AND " + key_acao_app + " = 0"
													+ " AND " + key_qtdVisualizacao + " = 0"
													+ " AND " + key_push_app + " = 0"
													+ " AND " + key_classificacao_app + " >= 7"
													+ " AND " + key_indAtivo + " = 1"
													+ " ORDER BY " + key_classificacao_app + " DESC";
		
		Log.d(TAG, sQuery);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor e = db.rawQuery(sQuery, null);
		
		try {
			// moveToFirst both tests and positions the cursor. Once a tier has rows, the later
			// checks see true and keep that cursor.
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 0"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e = db.rawQuery(sQuery, null);
			}
			
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 1"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e = db.rawQuery(sQuery, null);
			}
			
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 2"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e = db.rawQuery(sQuery, null);
			}
			
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 3"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e = db.rawQuery(sQuery, null);
			}
			
			// looping through all rows and adding to list
			if (e != null && e.moveToFirst()) {
				do {
					Frete frete = new Frete();
					
					frete = getFretePreenchido(e);
						
					// Adding frete to list
					fretes.add(frete);
				} while (e.moveToNext());
			}
		}
		catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			e.close();
		}

		Log.w(TAG, "fretes.size(): " + fretes.size());
		
		return fretes;
	}
	
	public void delNotificacoesByCodFrete(int codFrete) {
		// Clears this freight from the viewed queue and from both interest queues for the active
		// user. Only the TEM_INTERESSE and SEM_INTERESSE ordinals are deleted.
		Log.v(TAG, "delNotificacoesByCodFrete(codFrete: " + codFrete + ")");
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.delete(TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS, key_codFrete + " = ? AND " + key_codUsuario + " = ? ", new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()) });
		db.delete(TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE, key_codFrete + " = ? AND " + key_codUsuario + " = ? AND " + key_tipo_interesse + " = ?", new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()), String.valueOf(FreteInteresse.TEM_INTERESSE.ordinal()) });
		db.delete(TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE, key_codFrete + " = ? AND " + key_codUsuario + " = ? AND " + key_tipo_interesse + " = ?", new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()), String.valueOf(FreteInteresse.SEM_INTERESSE.ordinal()) });
	}
	
	/**
	 * Returns the single best candidate, or an empty Frete. The first query takes a score of 6 or
	 * more with push_app 0 and LIMIT 1. The fallbacks require 7 or more and step through push_app
	 * 0, 1, 2 and 3; the first row of the first non-empty query wins. A freight scored 6 with
	 * push_app 1 is never returned, because the first query needs push 0 and the fallbacks need 7.
	 */
	public Frete getFreteMatch() {
		// MUITO IMPORTANTE: verificar getMatchFrete e getTodosFretesParaNotificacao com atenção 
		
		Log.v(TAG, "getMatchFrete()");
		
		Frete frete = new Frete();
		
		if(!isTabelaFretesExiste()) {
			return frete;
		}
    
		String sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
														+ " AND " + key_acao_app + " = 0" 
														+ " AND " + key_qtdVisualizacao + " = 0"
														+ " AND " + key_push_app + " = 0" 
														+ " AND " + key_indAtivo + " = 1" 
														+ " AND " + key_classificacao_app + " >= 6"
														+ " ORDER BY " + key_classificacao_app + " DESC"
														+ " LIMIT 1";
		
		Log.d(TAG, sQuery);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor e = db.rawQuery(sQuery, null);
		
		try {
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 0"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				// Each empty cursor is closed before the variable is reassigned. Only the final
				// cursor is closed in finally.
				e.close();
				e = db.rawQuery(sQuery, null);
			}
			
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 1"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e.close();
				e = db.rawQuery(sQuery, null);
			}
			
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 2"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e.close();
				e = db.rawQuery(sQuery, null);
			}
			
			if(e != null && !e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e == null && !e.moveToFirst()");
				
				sQuery = "SELECT * FROM " + TABLE_FRETES + " WHERE " + key_codUsuario + " = " + getCodUsuario() 
						+ " AND " + key_acao_app + " = 0" 
						+ " AND " + key_qtdVisualizacao + " = 0"
						+ " AND " + key_push_app + " = 3"
						+ " AND " + key_classificacao_app + " >= 7"
						+ " AND " + key_indAtivo + " = 1"
						+ " ORDER BY " + key_classificacao_app + " DESC";
			
				Log.d(TAG, sQuery);
				e.close();
				e = db.rawQuery(sQuery, null);
			}
			
			if (e != null && e.moveToFirst()) {
				Log.v(TAG, "getMatchFrete() e != null && e.moveToFirst()");
				
				e.moveToFirst();
				frete = getFretePreenchido(e);
			}
			
		}
		catch (Exception ex) { 
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}
		finally {
			e.close();
		}
		
		return frete;
	}
	
	public int setFreteVisualizado(int codFrete, boolean notifica) {
		// Read-modify-write of the view count: a count of 2 becomes 3. With notifica set, the
		// freight is queued once, since the queue skips duplicates. Queuing happens before the
		// update and whether or not the row exists. Without a cached row the update matches
		// nothing and returns 0. Any exception returns -1.
		Log.v(TAG, "setFreteVisualizado(codFrete: " + codFrete + ")");
		
		SQLiteDatabase dbw = this.getWritableDatabase();
		SQLiteDatabase dbr = this.getReadableDatabase();
		int result = -1;
      
		String sQuery = "SELECT " + key_qtdVisualizacao + " FROM " + TABLE_FRETES + " WHERE " + key_codFrete + " = " + codFrete + " AND " + key_codUsuario + " = " + getCodUsuario();
		Log.w(TAG, "setFreteVisualizado() sQuery: " + sQuery);
		
		try {
			Cursor e = dbr.rawQuery(sQuery, null);
			int qtyVisualizacao = 0;
			
			if(e != null && e.moveToFirst()) {
				e.moveToFirst();
				 
				// A NULL count reads as 0 through getInt, so the first view writes 1.
				qtyVisualizacao = e.getInt(e.getColumnIndex(key_qtdVisualizacao));
			}
		    
			ContentValues values = new ContentValues();
			values.put(key_qtdVisualizacao, qtyVisualizacao + 1);
		    	
			Log.w(TAG, "setFreteVisualizado() key_qtdVisualizacao: " + values.getAsString(key_qtdVisualizacao));
			
		    if(notifica) {
		    	addFilaNotificacoesFretesVisualizados(codFrete);
			}
		    
			String whereClause = key_codFrete + " = ? AND " + key_codUsuario + " = ? ";
			result = dbw.update(TABLE_FRETES, values, whereClause, new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()) });
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		
		return result;
	}
	
	public int updateClassificacaoFrete(final int codFrete, final int novaClassificacao) {
		// Sets one freight's score for the active user. Returns the rows changed, which is 0 when
		// the freight is not cached.
		Log.v(TAG, "updateClassificacaoFrete(codFrete: " + codFrete + ", classificacao: " + novaClassificacao + ")");
		
		int result = 0;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(key_classificacao_app, novaClassificacao);
		
		String whereClause = key_codFrete + " = ? AND " + key_codUsuario + " = ? ";
		result = db.update(TABLE_FRETES, values, whereClause, new String[] { String.valueOf(codFrete),  String.valueOf(getCodUsuario()) });
		
	    return result;
	}
	
	public int updateFrete (final Frete frete) {
		// Overwrites every mapped column of an existing (codFrete, user) row. It never inserts, so
		// an uncached freight returns 0.
		Log.v(TAG, "updateFrete()");
	
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values = getContentValuesFretes(frete);
		      
	    // updating row
		String whereClause = key_codFrete + " = ? AND " + key_codUsuario + " = ? ";
	    return db.update(TABLE_FRETES, values, whereClause, new String[] { String.valueOf(frete.getCodigo()), String.valueOf(getCodUsuario())});
	}
	
	public int setFreteInteresse(final int codFrete, boolean notifica) {
		// Queues the interest mark when asked, then sets acao to 1. Because the notification
		// queries require acao 0, a marked freight stops being a push candidate.
		Log.v(TAG, "setFreteInteresse(codFrete: " + codFrete + ")");
		
		if(notifica) {
			addFilaNotificacoesInteresseFrete(codFrete, FreteInteresse.TEM_INTERESSE);
		}
		
		return updateInteresse(codFrete, 1);
	}
	
	public int setFreteDescartado(final int codFrete, boolean notifica) {
		// Same as setFreteInteresse, but queues SEM_INTERESSE and sets acao to -1.
		Log.v(TAG, "setFreteDescartado(codFrete: " + codFrete + ")");
		
		if(notifica) {
			addFilaNotificacoesInteresseFrete(codFrete, FreteInteresse.SEM_INTERESSE);
		}
		
		return updateInteresse(codFrete, -1);
	}
	
	public int updateInteresse(final int codFrete, final int interesse) {
		// interesse = {-1, 0, 1}: -1 - descartado, 0 - default, 1 - tem interesse
		
		int result = -1;
		
		// Returns -1 when the freight table is missing. Otherwise it returns the rows changed,
		// which is 0 when the freight is not cached.
		if(!isTabelaFretesExiste()) {
			return result;
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(key_acao_app, interesse);
		
		String whereClause = key_codFrete + " = ? AND " + key_codUsuario + " = ? ";
		result = db.update(TABLE_FRETES, values, whereClause, new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()) });
		
		return result;
	}
	
	/**
	 * Builds all 26 freight columns with the same mapping as the binds in addFretesBatch, and
	 * getFretePreenchido reverses it. Frete.codUsuario travels through codUsuarioCadastrado, while
	 * codUsuario is always the local user.
	 */
	private ContentValues getContentValuesFretes(final Frete frete) {
		ContentValues values = new ContentValues();
		
		values.put(key_codFrete, frete.getCodigo());
		values.put(key_codUsuario, getCodUsuario());
		values.put(key_codUsuarioCadastrado, frete.getCodUsuario());
		values.put(key_DataFormatada, frete.getDataFormatada());
		values.put(key_DescCidadeDestino, frete.getDestino());
		values.put(key_DescEmpresa, frete.getEmpresa());
		values.put(key_Telefone, frete.getTelefone());
		values.put(key_ContatoFrete, frete.getContatoFrete());
		values.put(key_peso, frete.getPeso());
		values.put(key_vlrFrete, frete.getValor());
		values.put(key_DescEspecie, frete.getEspecie());
		values.put(key_latitudeOrigem, frete.getLatitude());
		values.put(key_longitudeOrigem, frete.getLongitude());
		values.put(key_DescCidadeOrigem, frete.getOrigem());
		values.put(key_DescTipoCarroceria, frete.getTipoCarroceria());
		values.put(key_DescTipoVeiculo, frete.getTipoVeiculo());
		values.put(key_CaminhoImagem, frete.getCaminhoImagem());
		values.put(key_codCidadeOrigem, frete.getCodigoCidadeOrigem());
		values.put(key_codCidadeDestino, frete.getCodigoCidadeDestino());
		values.put(key_descFrete, frete.getDescFrete());
		values.put(key_dtaCadastro, frete.getDataCadastro());
		values.put(key_indAtivo, frete.getAtivo());
		values.put(key_classificacao_app, frete.getClassificacao());
		values.put(key_acao_app, frete.getAcao());
		values.put(key_qtdVisualizacao, frete.getQtyVisualizacao());
		values.put(key_push_app, frete.getPushQty());

		return values;
	}
	
	/**
	 * Reads the cursor's current row without moving it; callers position and iterate. Every column
	 * named here must be in the projection, which is why all callers use SELECT *. A missing
	 * column makes getColumnIndex return -1, and the following get call throws. NULL text reads as
	 * null, and NULL numbers read as 0.
	 */
	private Frete getFretePreenchido(final Cursor cursor) {
		final Frete frete = new Frete();
		
		frete.setCodigo(cursor.getInt(cursor.getColumnIndex(key_codFrete)));
		frete.setClassificacao(cursor.getInt(cursor.getColumnIndex(key_classificacao_app)));
		frete.setAcao(cursor.getInt(cursor.getColumnIndex(key_acao_app)));
		frete.setQtyVisualizacao(cursor.getInt(cursor.getColumnIndex(key_qtdVisualizacao)));
		frete.setCodUsuario(cursor.getInt(cursor.getColumnIndex(key_codUsuarioCadastrado)));
		frete.setDataFormatada(cursor.getString(cursor.getColumnIndex(key_DataFormatada)));
		frete.setDestino(cursor.getString(cursor.getColumnIndex(key_DescCidadeDestino)));
		frete.setEmpresa(cursor.getString(cursor.getColumnIndex(key_DescEmpresa)));
		frete.setTelefone(cursor.getString(cursor.getColumnIndex(key_Telefone)));
		frete.setPeso(cursor.getString(cursor.getColumnIndex(key_peso)));
		frete.setValor(cursor.getString(cursor.getColumnIndex(key_vlrFrete)));
		frete.setEspecie(cursor.getString(cursor.getColumnIndex(key_DescEspecie)));
		frete.setLatitude(cursor.getString(cursor.getColumnIndex(key_latitudeOrigem)));
		frete.setLongitude(cursor.getString(cursor.getColumnIndex(key_longitudeOrigem)));
		frete.setOrigem(cursor.getString(cursor.getColumnIndex(key_DescCidadeOrigem)));
		frete.setTipoCarroceria(cursor.getString(cursor.getColumnIndex(key_DescTipoCarroceria)));
		frete.setTipoVeiculo(cursor.getString(cursor.getColumnIndex(key_DescTipoVeiculo)));
		frete.setCaminhoImagem(cursor.getString(cursor.getColumnIndex(key_CaminhoImagem)));
		frete.setCodigoCidadeOrigem(cursor.getInt(cursor.getColumnIndex(key_codCidadeOrigem)));
	 	frete.setCodigoCidadeDestino(cursor.getInt(cursor.getColumnIndex(key_codCidadeDestino)));
	 	frete.setDescFrete(cursor.getString(cursor.getColumnIndex(key_descFrete)));
		frete.setContatoFrete(cursor.getString(cursor.getColumnIndex(key_ContatoFrete)));
		frete.setAtivo(cursor.getInt(cursor.getColumnIndex(key_indAtivo)));
		frete.setDataCadastro(cursor.getString(cursor.getColumnIndex(key_dtaCadastro)));
		frete.setPushQty(cursor.getInt(cursor.getColumnIndex(key_push_app)));
		frete.setQtyVisualizacao(cursor.getInt(cursor.getColumnIndex(key_qtdVisualizacao)));
		
		return frete;
	}
	
	/****************************************************************************************
	 ********************************************* End FRETES ****************************************
	 ****************************************************************************************/
	
	/****************************************************************************************
	 ************************************* Begin USUARIO *****************************************
	 ****************************************************************************************/
	
	public long setUsuario(JSONObject jsonLogin, String login, String senha) {
		// Both calls write the row with id 1. setCredenciais runs first and stores login, senha
		// and ativo = 1. setUsuario then finds that row and updates only the profile columns, so
		// the credentials stay. The value returned is setUsuario's.
		setCredenciais(new Credenciais(login, senha));
		
		return setUsuario(jsonLogin);
	}
	
	public long setUsuario(JSONObject jsonLogin) {
		// Upserts the id-1 row from the login JSON. The values carry id 1 and ativo 1, so the
		// write either updates that row or creates it. Returns rows updated or the new rowid, and
		// -1 when an exception is caught.
		Log.v(TAG, "setUsuario()");
		
		long result = -1;
		ContentValues values = new ContentValues();
		
		try {
			values = getContentValuesUsuario(jsonLogin);
			
			if(jsonLogin == null) {
				Crashlytics.log("DatabaseHelper, setUsuario(). jsonLogin == null");
			}
			
			// This breadcrumb records how many columns were built, and it is attached to any later
			// crash report.
			if(values.size() == 0) {
				Crashlytics.log("DatabaseHelper, setUsuario(). getContentValuesUsuario == 0");
			}
			else {
				Crashlytics.log("DatabaseHelper, setUsuario(). getContentValuesUsuario == " + values.size());
			}
			
			SQLiteDatabase dbW = this.getWritableDatabase();
			
			String sQuery = "SELECT * FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1";
			SQLiteDatabase dbr = this.getReadableDatabase();
			Cursor e = dbr.rawQuery(sQuery, null);
			
			if(e != null && e.moveToFirst()) {
				Log.v(TAG, "setUsuario() e != null && e.moveToFirst()");
				result = dbW.update(TABLE_USUARIO, values, key_id + " = ?", new String[] { String.valueOf(1) });
			}
			else {
				result = dbW.insert(TABLE_USUARIO, null, values);
			}
			e.close();
		}
		catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace(); 
		}

		return result;

	}
	
	/**
	 * Maps the first object of the "Usuario" array to usuario columns and returns empty values for
	 * null JSON. A JSONException stops the filling at the failing key, but the columns put before
	 * it are still returned and saved. The vehicle block runs only when codVeiculo is present. The
	 * check-in block runs only when LatitudeCheckin is present and not null.
	 */
	private ContentValues getContentValuesUsuario(JSONObject jsonLogin) {
		Log.v(TAG, "getContentValuesUsuario");
		
		ContentValues values = new ContentValues();
		JSONObject json = null;
		
		if(jsonLogin != null) {
			try {
				json = jsonLogin.getJSONArray("Usuario").getJSONObject(0);
			}
			catch (JSONException ex) {
				ex.printStackTrace();
				
				Crashlytics.logException(ex);
			}
			
			try {
				// id and ativo are put first, so even a payload that fails midway still targets
				// row 1 and marks it as signed in.
				values.put(key_id, 1);
				values.put(key_ativo, 1);
				values.put(key_UsuarioPerfil, json.getInt(key_UsuarioPerfil));
				values.put(key_codUsuario, json.getInt(key_codUsuario));
				values.put(key_dtaCadastro, json.getString(key_dtaCadastro));
				
				// Picks the payload shape. With Nome present, it reads Nome, Email,
				// CodStatusUsuario and CodCidadeUsuario. Otherwise it reads nomeUsuario, email and
				// codStatus into the same columns and leaves CodCidadeUsuario untouched.
				if(json.has(key_Nome)) {
					values.put(key_Nome, json.getString(key_Nome));
					values.put(key_Email, json.getString(key_Email));
					values.put(key_CodStatusUsuario, json.getInt(key_CodStatusUsuario));
					values.put(key_CodCidadeUsuario, json.getInt(key_CodCidadeUsuario));
				}
				else {
					values.put(key_Nome, json.getString(key_nomeUsuario));
					values.put(key_Email, json.getString(key_email));
					values.put(key_CodStatusUsuario, json.getInt(key_codStatus));
				}
				values.put(key_NomeCidadeEstadoUsuario, json.getString(key_NomeCidadeEstadoUsuario));
				
				// With codVeiculo present, these five keys are required. The fields after them are
				// optional and are skipped when they are absent or JSON null.
				if(json.has(key_codVeiculo)) {
					values.put(key_codVeiculo, json.getInt(key_codVeiculo));
					values.put(key_codTipoCarroceria, json.getInt(key_codTipoCarroceria));
					values.put(key_codTipoVeiculo, json.getInt(key_codTipoVeiculo));
					values.put(key_TipoVeiculo, json.getString(key_TipoVeiculo));
					values.put(key_TipoCarroceria, json.getString(key_TipoCarroceria));
					
					if(json.has(key_placa)) {
						values.put(key_placa, json.getString(key_placa));
					}
					if(json.has(key_indRastreador) && !json.isNull(key_indRastreador)) {
						// Android's org.json getBoolean accepts true and false, or the strings
						// "true" and "false". The value is stored as 1 or 0.
						values.put(key_indRastreador, json.getBoolean(key_indRastreador) ? 1 : 0);
					}
					if(json.has(key_descEmpresaRastreador) && !json.isNull(key_descEmpresaRastreador)) {
						values.put(key_descEmpresaRastreador, json.getString(key_descEmpresaRastreador));
					}
					if(json.has(key_ano) && !json.isNull(key_ano)) {
						values.put(key_ano, json.getInt(key_ano));
					}
					if(json.has(key_descMarca) && !json.isNull(key_descMarca)) {
						values.put(key_descMarca, json.getString(key_descMarca));
					}
					if(json.has(key_descANTT) && !json.isNull(key_descANTT)) {
						values.put(key_descANTT, json.getString(key_descANTT));
					}
					if(json.has(key_capacidade) && !json.isNull(key_capacidade)) {
						values.put(key_capacidade, json.getInt(key_capacidade));
					}
					if(json.has(key_descPerfilCarga) && !json.isNull(key_descPerfilCarga)) {
						values.put(key_descPerfilCarga, json.getString(key_descPerfilCarga));
					}
					if(json.has(key_TemCheckin) && !json.isNull(key_TemCheckin)) {
						values.put(key_TemCheckin, json.getBoolean(key_TemCheckin) ? 1 : 0);
					}
					
					// Once LatitudeCheckin is non-null, the other six check-in keys are read
					// without checks. A missing one ends the filling there, after the earlier
					// check-in columns have already been put.
					if(json.has(key_LatitudeCheckin) && !json.isNull(key_LatitudeCheckin)) {
						values.put(key_LatitudeCheckin, json.getString(key_LatitudeCheckin));
						values.put(key_LongitudeCheckin, json.getString(key_LongitudeCheckin));
						values.put(key_DescCidadeCheckin, json.getString(key_DescCidadeCheckin));
						values.put(key_CodCidadeCheckin, json.getInt(key_CodCidadeCheckin));
						values.put(key_DataCheckin, json.getString(key_DataCheckin));
						values.put(key_HoraCheckin, json.getString(key_HoraCheckin));
						values.put(key_CodigoCheckin, json.getInt(key_CodigoCheckin));
					}
				}
			}
			catch (JSONException ex) {
				ex.printStackTrace();
				
				Crashlytics.logException(ex);
			}
		}
		
		return values;
	}
	
	/**
	 * Records a new check-in on the id-1 row: date and time from Util, plus the check-in code,
	 * city and coordinates. The Double coordinates go into TEXT columns. Returns rows updated or
	 * the new rowid, and -1 when an exception is caught. An inserted row gets no ativo value, so
	 * readers that filter on ativo = 1 do not see it.
	 */
	public long updateCheckin(final Double lat, final Double lon, int codCheckin, String DescCidadeCheckin, int CodCidadeCheckin) {
		Log.v(TAG, "updateCheckin(lat: " + lat + ", lon: " + lon + ", DescCidadeCheckin: " + DescCidadeCheckin + ", CodCidadeCheckin: " + CodCidadeCheckin + ")");
		long result = -1;
		
		try {
			ContentValues values = new ContentValues();
			values.put(key_DataCheckin, Util.getData());
			values.put(key_HoraCheckin, Util.getHorasMinutos());
			values.put(key_CodigoCheckin, codCheckin);
			values.put(key_CodCidadeCheckin, CodCidadeCheckin);
			values.put(key_DescCidadeCheckin, DescCidadeCheckin);
			values.put(key_LatitudeCheckin, lat);
			values.put(key_LongitudeCheckin, lon);
			
			SQLiteDatabase dbW = this.getWritableDatabase();
			
			// The selected columns are not used. The query only tests whether row 1 exists,
			// including an inactive one.
			String sQuery = "SELECT " + key_DataCheckin + ", " + key_HoraCheckin + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1";
			
			SQLiteDatabase dbr = this.getReadableDatabase();
			Cursor e = dbr.rawQuery(sQuery, null);
			
			if(e != null && e.moveToFirst()) {
				Log.v(TAG, "updateHorarioCheckin() e != null && e.moveToFirst()");
				result = dbW.update(TABLE_USUARIO, values, key_id + " = ?", new String[] { String.valueOf(1) });
			}
			else {
				result = dbW.insert(TABLE_USUARIO, null, values);
			}
		}
		catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}

		return result;
	}
	
	public int getCodUsuario() {
		// Key that scopes all freight and queue queries. Returns 0 when the table is missing, when
		// there is no row, or when the row is not active. Each call runs two queries, the table
		// check and this select, and most methods call it at least once.
		int codUsuario = 0;
		
		if(!isTabelaUsuarioExiste()) {
			return codUsuario;
		}
		
		String sQuery = "SELECT " + key_codUsuario + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		try {
			if(e != null && e.moveToFirst()) {
				e.moveToFirst();
				
				codUsuario = e.getInt(e.getColumnIndex(key_codUsuario));
			}			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			e.close();
		}
	    
		return codUsuario;
	}
	
	public int getCodCidadeCheckin() {
		// Returns the stored check-in city code of the active user, or 0 when there is none.
		int codCidade = 0;
		
		if(!isTabelaUsuarioExiste()) {
			return codCidade;
		}
		
		String sQuery = "SELECT " + key_CodCidadeCheckin + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);

		try {
			if(e != null && e.moveToFirst()) {
				e.moveToFirst();
				
				codCidade = e.getInt(e.getColumnIndex(key_CodCidadeCheckin));
			}		
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			e.close();
		}
		
		return codCidade;
	}
	
	public TipoUsuario getTipoUsuario() {
		// Compares the profile as an int: 3 gives ANUNCIANTE, 4 gives TRANSPORTADOR, and anything
		// else, or no active row, gives NENHUM.
		Log.v(TAG, "getTipoUsuario()");
		TipoUsuario tipo = TipoUsuario.NENHUM;
		
		if(!isTabelaUsuarioExiste()) {
			return tipo;
		}
    
		String sQuery = "SELECT " + key_UsuarioPerfil + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
		
		Log.d(TAG, sQuery);
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		try {
			if(e != null && e.moveToFirst()) {
				e.moveToFirst();
				if(e.getInt(e.getColumnIndex(key_UsuarioPerfil)) == 3) {		
					tipo = TipoUsuario.ANUNCIANTE;
				}
				else if(e.getInt(e.getColumnIndex(key_UsuarioPerfil)) == 4){	
					tipo = TipoUsuario.TRANSPORTADOR;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			e.close();
		}
		
		return tipo;
	}
	
	public String getSenha() {
		// Returns "" when the table or the active row is missing, and null when the row exists but
		// senha was never set.
		Log.v(TAG, "getSenha()");
		String senha = "";
		
		if(!isTabelaUsuarioExiste()) {
			return senha;
		}
    
		String sQuery = "SELECT " + key_senha + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";

		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		try {
			if(e != null && e.moveToFirst()) {
				e.moveToFirst();
					
				senha = e.getString(e.getColumnIndex(key_senha));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			e.close();
		}
		
		return senha;
	}
	
	// retorna usuario que se encontra conectado e com o campo ativo = 1 no bd
	public Login getUsuario() {
		// Returns a Login with status NAO_ENCONTRADO when the table is missing or no active row
		// exists. Otherwise it builds the Login with getUsuarioPreenchido. If an exception is
		// caught, the Login created above is returned.
		Log.v(TAG, "getUsuario()");
		
		Login login = new Login();
		
		if(!isTabelaUsuarioExiste()) {
			login.setStatus(StatusLogin.NAO_ENCONTRADO);
			return login;
		}
    
		String sQuery = "SELECT * FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
					
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		try {
			if(e != null && e.moveToFirst()) {
				Log.v(TAG, "getUsuario() e != null && e.moveToFirst()");
				e.moveToFirst();
				
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_dtaCadastro)): " + e.getString(e.getColumnIndex(key_dtaCadastro)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_TipoVeiculo)): " + e.getString(e.getColumnIndex(key_TipoVeiculo)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_UsuarioPerfil)): " + e.getString(e.getColumnIndex(key_UsuarioPerfil)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_LatitudeCheckin)): " + e.getString(e.getColumnIndex(key_LatitudeCheckin)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_LongitudeCheckin)): " + e.getString(e.getColumnIndex(key_LongitudeCheckin)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_DescCidadeCheckin)): " + e.getString(e.getColumnIndex(key_DescCidadeCheckin)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_CodCidadeCheckin)): " + e.getString(e.getColumnIndex(key_CodCidadeCheckin)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_DataCheckin)): " + e.getString(e.getColumnIndex(key_DataCheckin)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_HoraCheckin)): " + e.getString(e.getColumnIndex(key_HoraCheckin)));
				Log.v(TAG, "getUsuario(). e.getString(e.getColumnIndex(key_CodigoCheckin)): " + e.getString(e.getColumnIndex(key_CodigoCheckin)));
				
				login = getUsuarioPreenchido(e);
			}
			else {
				login.setStatus(StatusLogin.NAO_ENCONTRADO);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			e.close();
		}
		
		return login;
	}
	
	/**
	 * Marks the Login as CONECTADO, sets its type from the profile, and rebuilds
	 * {"Usuario":[{...}]} in the same key shapes getContentValuesUsuario accepts. Perfil 4 uses
	 * the Nome, Email and CodStatusUsuario keys; perfil 3 uses nomeUsuario, email and codStatus.
	 * Any other profile wraps an empty object and leaves the type unset.
	 */
	private Login getUsuarioPreenchido(Cursor e) {
		Login login = new Login();
		login.setStatus(StatusLogin.CONECTADO);
		
		try {
			//Pegar tipo usuario profile
			String perfiluser = e.getString(e.getColumnIndex(key_UsuarioPerfil));
			
			if(perfiluser.equals("3")) {		
				login.setTipoUsuario(TipoUsuario.ANUNCIANTE);
			}
			else if(perfiluser.equals("4")) {	
				login.setTipoUsuario(TipoUsuario.TRANSPORTADOR);
			}
		}
		catch (Exception ex) {
			// An unreadable profile, such as NULL making equals throw, sets NAO_ENCONTRADO and
			// NENHUM. The JSON block below still runs.
			ex.printStackTrace();
			
			Crashlytics.logException(ex);
			
			login.setStatus(StatusLogin.NAO_ENCONTRADO);
			login.setTipoUsuario(TipoUsuario.NENHUM);	
		}
		
		JSONArray jsonLogin = new JSONArray();
		JSONObject json = new JSONObject();
		JSONObject loginObject = new JSONObject();
		
		try {			
			if(e.getInt(e.getColumnIndex(key_UsuarioPerfil)) == 4){	
				loginObject.put(key_codUsuario, e.getInt(e.getColumnIndex(key_codUsuario)));
				// Integer flags stored as 1 and 0 become JSON booleans again by comparing with 1.
				loginObject.put(key_TemCheckin, e.getInt(e.getColumnIndex(key_TemCheckin)) == 1); 
				loginObject.put(key_TipoVeiculo, e.getString(e.getColumnIndex(key_TipoVeiculo)));	
				loginObject.put(key_TipoCarroceria, e.getString(e.getColumnIndex(key_TipoCarroceria)));
				loginObject.put(key_UsuarioPerfil, e.getInt(e.getColumnIndex(key_UsuarioPerfil)));
				
				loginObject.put(key_LatitudeCheckin, e.getString(e.getColumnIndex(key_LatitudeCheckin)));
				loginObject.put(key_LongitudeCheckin, e.getString(e.getColumnIndex(key_LongitudeCheckin)));
				loginObject.put(key_CodStatusUsuario, e.getInt(e.getColumnIndex(key_CodStatusUsuario)));
				loginObject.put(key_DescCidadeCheckin, e.getString(e.getColumnIndex(key_DescCidadeCheckin)));
				loginObject.put(key_CodCidadeCheckin, e.getInt(e.getColumnIndex(key_CodCidadeCheckin)));
				loginObject.put(key_DataCheckin, e.getString(e.getColumnIndex(key_DataCheckin)));
				loginObject.put(key_HoraCheckin, e.getString(e.getColumnIndex(key_HoraCheckin)));
				loginObject.put(key_CodigoCheckin, e.getInt(e.getColumnIndex(key_CodigoCheckin)));
				
				loginObject.put(key_Nome, e.getString(e.getColumnIndex(key_Nome)));
				loginObject.put(key_Email, e.getString(e.getColumnIndex(key_Email)));
				loginObject.put(key_CodCidadeUsuario, e.getInt(e.getColumnIndex(key_CodCidadeUsuario)));
				loginObject.put(key_NomeCidadeEstadoUsuario, e.getString(e.getColumnIndex(key_NomeCidadeEstadoUsuario))); 
				
				loginObject.put(key_codVeiculo, e.getInt(e.getColumnIndex(key_codVeiculo)));
				loginObject.put(key_codTipoCarroceria, e.getInt(e.getColumnIndex(key_codTipoCarroceria)));
				loginObject.put(key_codTipoVeiculo, e.getInt(e.getColumnIndex(key_codTipoVeiculo)));
				loginObject.put(key_placa, e.getString(e.getColumnIndex(key_placa)));
				
				loginObject.put(key_dtaCadastro, e.getString(e.getColumnIndex(key_dtaCadastro)));
				loginObject.put(key_indRastreador, e.getInt(e.getColumnIndex(key_indRastreador)) == 1);
				loginObject.put(key_descEmpresaRastreador, e.getString(e.getColumnIndex(key_descEmpresaRastreador)));  
				loginObject.put("DELETED", e.getInt(e.getColumnIndex(key_DELETED)) == 1 ? true : false);
				loginObject.put(key_ano, e.getInt(e.getColumnIndex(key_ano)));
				loginObject.put(key_descMarca, e.getString(e.getColumnIndex(key_descMarca)));
				loginObject.put(key_descANTT, e.getString(e.getColumnIndex(key_descANTT)));
				loginObject.put(key_capacidade, e.getInt(e.getColumnIndex(key_capacidade)));
				loginObject.put(key_descPerfilCarga, e.getString(e.getColumnIndex(key_descPerfilCarga)));
			}
			else if(e.getInt(e.getColumnIndex(key_UsuarioPerfil)) == 3) {
				loginObject.put(key_codUsuario, e.getInt(e.getColumnIndex(key_codUsuario)));
				loginObject.put(key_UsuarioPerfil, e.getInt(e.getColumnIndex(key_UsuarioPerfil)));  
				loginObject.put(key_codStatus, e.getInt(e.getColumnIndex(key_CodStatusUsuario)));
				loginObject.put(key_nomeUsuario, e.getString(e.getColumnIndex(key_Nome)));
				loginObject.put(key_email, e.getString(e.getColumnIndex(key_Email)));
				loginObject.put(key_NomeCidadeEstadoUsuario, e.getString(e.getColumnIndex(key_NomeCidadeEstadoUsuario)));
			}
			
			// Wraps the object in a one-element "Usuario" array, the layout that
			// getContentValuesUsuario reads back from index 0.
			jsonLogin.put(loginObject);
			json.put("Usuario", jsonLogin);
			
			login.setJson(json);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			
			Crashlytics.logException(ex);
			
			login.setStatus(StatusLogin.NAO_ENCONTRADO);
		}
		
		return login;
	}
	
	public long setUsuarioLogout() {
		// Deletes the id-1 row entirely: credentials, profile and check-in. Returns the number of
		// rows deleted, 1 or 0. Cached freights and queue rows keep the old codUsuario, and they
		// drop out of view because getCodUsuario now returns 0.
		Log.v(TAG, "setUsuarioLogout()");
		
		ContentValues values = new ContentValues();
		values.put(key_id, 1);
		values.put(key_ativo, 0); // se igual a zero, usuario esta desconectado
		
		SQLiteDatabase dbw = this.getWritableDatabase();
		return dbw.delete(TABLE_USUARIO, key_id + " = ?", new String[] { String.valueOf(1) });
	}
	
	/**
	 * Upserts login, senha and ativo = 1 on row 1. The update leaves the profile columns as they
	 * were. The existence check looks at id only, so an inactive row is made active again.
	 */
	public long setCredenciais(final Credenciais credenciais) {
		Log.v(TAG, "setCredenciais(). credenciais.getLogin: " + credenciais.getLogin());
		
		ContentValues values = new ContentValues();
		
		values.put(key_id, 1);
		values.put(key_ativo, 1);
		values.put(key_login, credenciais.getLogin());
		values.put(key_senha, credenciais.getSenha());	
		
		SQLiteDatabase dbW = this.getWritableDatabase();
		
		String sQuery = "SELECT " + key_login + ", " + key_senha + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1";

		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		long result = -1;
		
		if(e != null && e.moveToFirst()) {
			Log.v(TAG, "setCredenciais() e != null && e.moveToFirst()");
			result = dbW.update(TABLE_USUARIO, values, key_id + " = ?", new String[] { String.valueOf(1) });
		}
		else {
			result = dbW.insert(TABLE_USUARIO, null, values);
		}
		e.close();
		      
		return result;
	}
	
	public Credenciais getCredenciais() {
		// Returns an empty Credenciais when the table or the active row is missing.
		Log.v(TAG, "getCredenciais()");
		
		Credenciais credenciais = new Credenciais();
		
		if(!isTabelaUsuarioExiste()) {
			return credenciais;
		}
    
		String sQuery = "SELECT " + key_login + ", " + key_senha + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
		
		Log.d(TAG, sQuery);
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		if(e != null && e.moveToFirst()) {
			Log.v(TAG, "getCredenciais() e != null && e.moveToFirst()");
			e.moveToFirst();
			
			credenciais.setLogin(e.getString(e.getColumnIndex(key_login)));
			credenciais.setSenha(e.getString(e.getColumnIndex(key_senha)));	
		}
		e.close();
		
		return credenciais;
	}
	
	public Transportador getTransportador() {
		// Wraps whatever getUsuario returns, including a NAO_ENCONTRADO Login when nobody is
		// signed in.
		Log.v(TAG, "getTransportador()");
		
		Login login = new Login();
		login = getUsuario();
		Transportador tp = new Transportador(login);
		
		return tp;
	}
	
	public Anunciante getAnunciante() {
		// Same as getTransportador, but builds an Anunciante from the Login.
		Log.v(TAG, "getAnunciante()");
		
		Login login = new Login();
		login = getUsuario();
		Anunciante a = new Anunciante(login);
		
		return a;
	}
	
	public Veiculo getVeiculo() {
		// Builds the vehicle and check-in view from the active row. The body and vehicle type
		// names are resolved from their stored codes through the DAL lookups. Returns a default
		// Veiculo when the table or the row is missing.
		Log.v(TAG, "getVeiculo()");
		
		Veiculo veiculo = new Veiculo();
		
		if(!isTabelaUsuarioExiste()) {
			return veiculo;
		}
    
		String sQuery = "SELECT * FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
					
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		if(e != null && e.moveToFirst()) {
			e.moveToFirst();
			
			veiculo.setCodVeiculo(e.getInt(e.getColumnIndex(key_codVeiculo)));
			veiculo.setTemCheckin(e.getInt(e.getColumnIndex(key_TemCheckin)) == 1);
			veiculo.setLatitude(e.getString(e.getColumnIndex(key_LatitudeCheckin)));
			veiculo.setLongitude(e.getString(e.getColumnIndex(key_LongitudeCheckin)));
			veiculo.setCidadeCheckin(e.getString(e.getColumnIndex(key_DescCidadeCheckin)));
			veiculo.setDataCheckin(e.getString(e.getColumnIndex(key_DataCheckin)));
			veiculo.setHorarioCheckin(e.getString(e.getColumnIndex(key_HoraCheckin)));
			veiculo.setCodigoCheckin(e.getInt(e.getColumnIndex(key_CodigoCheckin)));
			veiculo.setPlaca(e.getString(e.getColumnIndex(key_placa)));
			veiculo.setCodigoCidadeCheckin(e.getInt(e.getColumnIndex(key_CodCidadeCheckin)));
			veiculo.setCidadeUsuario(e.getInt(e.getColumnIndex(key_CodCidadeUsuario)));
            
            veiculo.setVeiculoCarroceria(TipoCarroceriaDAL.getNomeCarroceriaById(e.getInt(e.getColumnIndex(key_codTipoCarroceria))));
            veiculo.setVeiculoTipo(TipoVeiculoDAL.getNomeVeiculoById(e.getInt(e.getColumnIndex(key_codTipoVeiculo))));
		}
		e.close();
		
		return veiculo;
	}
	
	public TipoUsuario getUsuarioTipoPerfil() {
		// Compares the profile as a string, "3" or "4", and returns NENHUM for anything else or
		// when no active row exists.
		Log.v(TAG, "getUsuarioTipoPerfil()");
		
		if(!isTabelaUsuarioExiste()) {
			return TipoUsuario.NENHUM;
		}
    
		String sQuery = "SELECT " + key_UsuarioPerfil + " FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";
		
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		if(e != null && e.moveToFirst()) {
			Log.v(TAG, "getVeiculo() e != null && e.moveToFirst()");
			e.moveToFirst();
			
			String perfiluser = e.getString(e.getColumnIndex(key_UsuarioPerfil));
			// The cursor is closed here because both matching branches return before the close at
			// the end.
			e.close();
			
			if(perfiluser.equals("3")) {
				return TipoUsuario.ANUNCIANTE;
			}
			if(perfiluser.equals("4")) {
				return TipoUsuario.TRANSPORTADOR;
			}
		}
		e.close();
		return TipoUsuario.NENHUM;
	}
	
	public boolean verificaIntegridadeTableUsuario() {
		// True when no active user is stored, since there is nothing to check. It is also true
		// when Nome, senha, login and codUsuario are all non-null and non-empty. It is false when
		// the table is missing, when any of the four is empty, or when an exception is caught.
		Log.v(TAG, "verificaIntegridadeTableUsuario()");
		
		boolean isIntegra = false;
		
		if(!isTabelaUsuarioExiste()) {
			return isIntegra;
		}
    
		String sQuery = "SELECT * FROM " + TABLE_USUARIO + " WHERE " + key_id + " = 1 AND " + key_ativo + " = 1";

		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor e = dbr.rawQuery(sQuery, null);
		
		try {
			if(e != null && e.moveToFirst()) {
				e.moveToFirst();		
				
				if(e.getString(e.getColumnIndex(key_Nome)) != null && !e.getString(e.getColumnIndex(key_Nome)).isEmpty() &&
				   e.getString(e.getColumnIndex(key_senha)) != null && !e.getString(e.getColumnIndex(key_senha)).isEmpty() &&
				   e.getString(e.getColumnIndex(key_login)) != null && !e.getString(e.getColumnIndex(key_login)).isEmpty() &&
				   e.getString(e.getColumnIndex(key_codUsuario)) != null && !e.getString(e.getColumnIndex(key_codUsuario)).isEmpty()) {
					
					isIntegra = true;
				}
			}
			else {
				isIntegra = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			Crashlytics.logException(ex);
		}
		finally {
			e.close();
		}
		
		return isIntegra;
	}
	
	public boolean verificaIntegridadeTableFretesClassificados() {
		// True only when the active user has no freight with a NULL classificacao, which includes
		// having no freights at all. For example, 40 scored rows give true, and one unscored row
		// gives false. A missing table also returns false.
		Log.v(TAG, "verificaIntegridadeTableFretesClassificados()");
		
		boolean isCorrupta = false;
		
		if(!isTabelaFretesExiste()) {
			return isCorrupta;
		}
		
		String sQuery = "SELECT " + key_classificacao_app + " FROM " + TABLE_FRETES + " WHERE " + key_classificacao_app + " IS NULL"
				  					+ " AND " + key_codUsuario + " = " + getCodUsuario() + " ORDER BY " + key_classificacao_app +" ASC";	
 
		SQLiteDatabase dbr = this.getReadableDatabase();
		Cursor cursor = dbr.rawQuery(sQuery, null); 
		int count = cursor.getCount();
		cursor.close();
		Log.w(TAG, "verificaIntegridadeTableFretesClassificados(). count: " + count);
		
		if(count == 0) {
			isCorrupta = true;
		}
		
		return isCorrupta;
	}
	
	/**
	 * Thin wrappers so each reader can guard its own table by name.
	 */
	private boolean isTabelaCidadesExiste() {
		return isTableExists(TABLE_CIDADES);
	}
	
	private boolean isTabelaFilaNotificacoesInteresseFretesExiste() {
		return isTableExists(TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE);
	}
	
	private boolean isTabelaFilaNotificacoesVisualizadosExiste() {
		return isTableExists(TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS);
	}
	
	private boolean isTabelaFilaNotificacoesCheckinExiste() {
		return isTableExists(TABLE_FILA_NOTIFICACOES_CHECKIN);
	}

	private boolean isTabelaUsuarioExiste() {
		return isTableExists(TABLE_USUARIO);
	}
	
	private boolean isTabelaFretesExiste() {
		return isTableExists(TABLE_FRETES);
	}
	
	/**
	 * Counts sqlite_master entries of type "table" with the given name. Returns false for a null
	 * name, a closed database, an empty cursor, or an exception. Most readers call it before
	 * querying, which costs one extra query per call.
	 */
	private boolean isTableExists(String NomeTabela) {
		boolean e = false;
		final String sql;
		
		if(NomeTabela == null) {
			return e;
		}
	    
		final SQLiteDatabase db = getReadableDatabase();
	    
		if(db != null && db.isOpen()) {
			sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
		    Cursor cursor = db.rawQuery(sql, new String[] {"table", NomeTabela});
		    
		    try {
		    	if (!cursor.moveToFirst()) {
		    		return false;
		    	}

		    	int count = cursor.getInt(0);
		    	e = count > 0;
		    }
		    catch(Exception ex) {
		    	ex.printStackTrace();
		    	
		    	Crashlytics.log("DatabaseHelper, isTableExists(" + NomeTabela + "). e.isClosed(): " + cursor.isClosed());
		    	
		    	Crashlytics.logException(ex);
		    }
		    finally {
		    	cursor.close();
		    }
		}
	    
		return e;
	}

	/*************************************************************************************************
	 *************************************** End USUARIO *********************************************
	 *************************************************************************************************/
	
	/***********************************************************************************************
	 ***************************************** Begin Fila Notificacoes Status Frete *************************************
	 ***********************************************************************************************/
	public long addFilaNotificacoesCheckin(final Checkin checkin) {
		// Keeps one pending check-in per user by overwriting any row already there. For example, a
		// check-in followed by a check-out before the queue is read leaves only the check-out,
		// with checkin 0. Returns rows updated or the new rowid.
		Log.v(TAG, "addFilaNotificacoesCheckin(). checkin.getPlaca(): " + checkin.getPlaca());

		//verifica se existe notificacao de checkin para o usuario, se existir atualiza, caso contrario, insere
		String whereTable = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_CHECKIN + " WHERE " + key_codUsuario + " = " + getCodUsuario();
		SQLiteDatabase dbS = this.getReadableDatabase();
		Cursor e = dbS.rawQuery(whereTable, null);
		boolean existe = e != null && e.moveToFirst();
		e.close();
		
		SQLiteDatabase dbW = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_codUsuario, getCodUsuario());
		
		// ATIVO is stored as 1 and every other StatusCheckin value as 0. getNotificacoesCheckin
		// turns 1 back into ATIVO.
		values.put(key_checkin, checkin.getAcao() == StatusCheckin.ATIVO ? 1 : 0);
		values.put(key_placa, checkin.getPlaca());
		values.put(key_LongitudeCheckin, checkin.getLongitude());
		values.put(key_LatitudeCheckin, checkin.getLatitude());
		values.put(key_DataFormatada, getDateTime());
		
		if(existe) {
			return dbW.update(TABLE_FILA_NOTIFICACOES_CHECKIN, values, key_codUsuario + " = ?", new String[] { String.valueOf(getCodUsuario()) });
		}
		else {
			return dbW.insert(TABLE_FILA_NOTIFICACOES_CHECKIN, null, values);
		}
	}
	
	/**
	 * Adds a row unless the same (freight, user, kind) is already queued, in which case it returns
	 * -1. Interest followed by discard for one freight leaves two rows, one per kind, and each is
	 * drained by its own reader.
	 */
	public long addFilaNotificacoesInteresseFrete(final int codFrete, final FreteInteresse tipoInteresse) {
		Log.v(TAG, "addFilaNotificacoesInteresseFrete(). codFrete: " + codFrete);
		
		String whereTable = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE + " WHERE " + key_codFrete + " = " + codFrete + " AND " + key_codUsuario + " = " + getCodUsuario() + " AND " + key_tipo_interesse + " = " + tipoInteresse.ordinal();
		SQLiteDatabase dbS = this.getReadableDatabase();
		Cursor e = dbS.rawQuery(whereTable, null);
		boolean existe = e != null && e.moveToFirst();
		e.close();
		
		if(existe) {
			return -1;
		}
		else {
			SQLiteDatabase dbW = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(key_codUsuario, getCodUsuario());
			values.put(key_codFrete, codFrete);
			values.put(key_DataFormatada, getDateTime());
			// The enum ordinal is stored, so reordering the FreteInteresse constants changes the
			// meaning of rows already queued and of every filter on this column.
			values.put(key_tipo_interesse, tipoInteresse.ordinal());
			return dbW.insert(TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE, null, values);
		}
	}
	
    /**
     * Adds the freight unless it is already queued for this user, in which case it returns -1.
     * Returns the new rowid otherwise.
     */
    public long addFilaNotificacoesFretesVisualizados(final int codFrete) {
    	Log.v(TAG, "addFilaNotificacoesFretesVisualizados(). codFrete: " + codFrete);
    	
        String whereTable = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS + " WHERE "  + key_codFrete + " = " + codFrete + " AND " + key_codUsuario + " = " + getCodUsuario();
        SQLiteDatabase dbS = this.getReadableDatabase();
        Cursor e = dbS.rawQuery(whereTable, null);
        boolean existe = e != null && e.moveToFirst();
        e.close();
        
        if(existe) {
        	return -1;
        }
        else {
        	SQLiteDatabase dbW = this.getWritableDatabase();
        	ContentValues values = new ContentValues();
        	values.put(key_codFrete, codFrete);
        	values.put(key_codUsuario, getCodUsuario());
        	values.put(key_DataFormatada, getDateTime());
        	
        	return dbW.insert(TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS, null, values);    	
        }
    }
    
    /**
     * Reads and then deletes the user's pending check-in. Returns a default Checkin when the table
     * is missing or nothing is queued.
     */
    public Checkin getNotificacoesCheckin() {
    	Log.v(TAG, "getNotificacoesCheckin()");
    	
    	Checkin checkin = new Checkin();
        
        if(!isTabelaFilaNotificacoesCheckinExiste()) {
			return checkin;
		}
        
        // At most one row exists per user, since additions overwrite, so only the first row is
        // read.
        String sQuery = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_CHECKIN + " WHERE " + key_codUsuario + " = " + getCodUsuario();    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor e = db.rawQuery(sQuery, null);

        if(e != null && e.moveToFirst()) {
           e.moveToFirst();
           
           checkin.setLatitude(e.getString(e.getColumnIndex(key_LatitudeCheckin)));
           checkin.setLongitude(e.getString(e.getColumnIndex(key_LongitudeCheckin)));
           checkin.setPlaca(e.getString(e.getColumnIndex(key_placa)));
           checkin.setAcao(e.getInt(e.getColumnIndex(key_checkin)) == 1 ? StatusCheckin.ATIVO : StatusCheckin.INATIVO);
        }
        
        e.close();
        // The delete runs whether or not a row was found, so each pending check-in is handed out
        // only once.
        db.delete(TABLE_FILA_NOTIFICACOES_CHECKIN, key_codUsuario + " = ?", new String[] { String.valueOf(getCodUsuario()) });
        
        return checkin;
    }
    
    /**
     * Drops the user's pending check-in without reading it. Returns the number of rows deleted.
     */
    public int cleanNotificacoesCheckin() {
    	Log.v(TAG, "cleanNotificacoesCheckin()");
		
		SQLiteDatabase db = this.getWritableDatabase();
        
		return db.delete(TABLE_FILA_NOTIFICACOES_CHECKIN, key_codUsuario + " = ?", new String[] { String.valueOf(getCodUsuario()) });	
	}
    
    /**
     * Drains only the TEM_INTERESSE rows, returning their freight codes and then deleting them.
     * SEM_INTERESSE rows wait for getTodasNotificacoesSemInteresseFrete.
     */
    public List<Integer> getTodasNotificacoesInteresseFrete() {
    	Log.v(TAG, "getTodasNotificacoesInteresseFrete()");
    	
    	List<Integer> notificacoes = new ArrayList<Integer>();
    	
        if(!isTabelaFilaNotificacoesInteresseFretesExiste()) {
			return notificacoes;
		}
        
        String sQuery = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE + " WHERE " + key_codUsuario + " = " + getCodUsuario() + " AND " + key_tipo_interesse + " = " + FreteInteresse.TEM_INTERESSE.ordinal(); 
        
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor e = db.rawQuery(sQuery, null);
        
        if(e != null && e.moveToFirst()) {
        	do {
        		int codFrete = e.getInt(e.getColumnIndex(key_codFrete));
        		notificacoes.add(codFrete);
        	} while(e.moveToNext());
        }
        
        Log.w(TAG, "notificacoes.size(): " + notificacoes.size());
        
        e.close();
        db.delete(TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE, key_codUsuario + " = ? AND " + key_tipo_interesse + " = ?", new String[] { String.valueOf(getCodUsuario()), String.valueOf(FreteInteresse.TEM_INTERESSE.ordinal()) });
        
    	return notificacoes;
    }

    /**
     * Counterpart of getTodasNotificacoesInteresseFrete for SEM_INTERESSE rows, with the same
     * drain-on-read rule.
     */
    public List<Integer> getTodasNotificacoesSemInteresseFrete() {
    	Log.v(TAG, "getTodasNotificacoesSemInteresseFrete()");
    	
    	List<Integer> notificacoes = new ArrayList<Integer>();
    	
        if(!isTabelaFilaNotificacoesInteresseFretesExiste()) {
			return notificacoes;
		}
        
        String sQuery = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE + " WHERE " + key_codUsuario + " = " + getCodUsuario() + " AND " + key_tipo_interesse + " = " + FreteInteresse.SEM_INTERESSE.ordinal();
            
        SQLiteDatabase db = this.getReadableDatabase();
            
        Cursor e = db.rawQuery(sQuery, null);
            
        if(e != null && e.moveToFirst()) {
        	do {
        		int codFrete = e.getInt(e.getColumnIndex(key_codFrete));
            	notificacoes.add(codFrete);
        	} while(e.moveToNext());
        }
        
        Log.w(TAG, "notificacoes.size(): " + notificacoes.size());
        
        e.close();
        db.delete(TABLE_FILA_NOTIFICACOES_INTERESSES_FRETE, key_codUsuario + " = ? AND " + key_tipo_interesse + " = ?", new String[] { String.valueOf(getCodUsuario()), String.valueOf(FreteInteresse.SEM_INTERESSE.ordinal()) });
        
    	return notificacoes;
    }
    
    /**
     * Drains the viewed queue for the active user. A second call returns an empty list until new
     * views are queued.
     */
    public List<Integer> getTodasNotificacoesPendentesFretesVisualizados() {
    	Log.v(TAG, "getTodasNotificacoesPendentesFretesVisualizados()");
    	
    	List<Integer> notificacoes = new ArrayList<Integer>();
    	
    	if(!isTabelaFilaNotificacoesVisualizadosExiste()) {
			return notificacoes;
		}
    	
        String sQuery = "SELECT * FROM " + TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS + " WHERE " + key_codUsuario + " = " + getCodUsuario();
        Log.d(TAG, sQuery);
        SQLiteDatabase db = this.getReadableDatabase();
            
        Cursor e = db.rawQuery(sQuery, null);
            
        if(e != null && e.moveToFirst()) {
        	do {
        		int codFrete = e.getInt(e.getColumnIndex(key_codFrete));
           		notificacoes.add(codFrete);
        	} while(e.moveToNext());
        }
        
        Log.w(TAG, "notificacoes.size(): " + notificacoes.size());
        
        e.close();
        db.delete(TABLE_FILA_NOTIFICACOES_FRETES_VISUALIZADOS, key_codUsuario + " = ?", new String[] { String.valueOf(getCodUsuario()) });
        
    	return notificacoes;
    }
    
    /**
     * Adds one to push_app, so 2 becomes 3. Returns the rows changed, or -1 when the freight table
     * is missing. Nothing here stops the count from going above 3, and such rows fall outside
     * every notification tier.
     */
    public int setFreteNotificado(int codFrete) {
		Log.v(TAG, "setFreteNotificado(codFrete: " + codFrete + ")");

		int result = -1;
		
		if(!isTabelaFretesExiste()) {
			return result;
		}
	
		SQLiteDatabase db = this.getWritableDatabase();
		String sQuery = "SELECT " + key_push_app + " FROM " + TABLE_FRETES + " WHERE " + key_codFrete + " = " + codFrete + " AND " + key_codUsuario + " = " + getCodUsuario();
		Log.w(TAG, "setFreteNotificado() sQuery: " + sQuery);
		
		// 0 - Nunca foi notificado, 1 a 3 - Notificado de x a 3 vezes
		Cursor cursor = db.rawQuery(sQuery, null);
		int notifyQty = 0;
		
		// With no row for this freight and user, the count stays 0 and the update below changes
		// nothing.
		if(cursor != null && cursor.moveToFirst()) {
			// A NULL push_app reads as 0, so the first notification stores 1.
			notifyQty = cursor.getInt(cursor.getColumnIndex(key_push_app)) + 1;
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(key_push_app, notifyQty);
		
		Log.w(TAG, "setFreteNotificado() key_push_app: " + values.getAsString(key_push_app));
		
		result = db.update(TABLE_FRETES, values, key_codFrete + " = ? AND " + key_codUsuario + " = ? ", new String[] { String.valueOf(codFrete), String.valueOf(getCodUsuario()) }); 
		
		return result;
	}
    
	public void closeDB() {
		// The helper caches one database object. The first close shuts it, getWritableDatabase
		// then reopens it, and the second close shuts it again, so the helper ends with its
		// database closed.
		Log.v(TAG, "closeDB()");
		
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
		db = getWritableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}
	
	private String getDateTime() { 
		// Day without a leading zero, two-digit month, 24-hour clock; day 5 of month 3 at 14:07
		// gives "5/03/<year> 14:07". Locale.ENGLISH keeps the output in ASCII digits whatever the
		// device locale.
		String pattern = "d/MM/yyyy HH:mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		Date date = new Date();
		
		return dateFormat.format(date);
	}
	
	/***********************************************************************************************
	 ***************************************** End Fila Notificacoes Status Frete *************************************
	 ***********************************************************************************************/
}
