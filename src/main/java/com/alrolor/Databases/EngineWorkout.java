/*
 * Syncs freight ads from the server into the local database and scores each one from 1 to 25
 * against the user's vehicle. setFretesSQL fetches page after page from FreteDAL, rescores stored
 * freights that reappear, inserts new active ones with a fresh score, and after the last page
 * deletes stored freights missing from every page. The application's classificandoFretes flag
 * keeps two syncs from running at once, and its freight list is replaced on each page. The vehicle
 * is resolved once in the constructor and classificaFrete reads it on every call.
 * setCidadesCompleto waits on a separate table-generation flag, then loads the city list into the
 * database.
 */
package com.alrolor.Databases;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Dal.CidadesTXT;
import com.alrolor.Dal.FreteDAL;
import com.alrolor.Enums.TipoUsuario;
import com.alrolor.Models.Cidade;
import com.alrolor.Models.Frete;
import com.alrolor.Models.RetornoFrete;
import com.alrolor.Models.Veiculo;
import com.alrolor.alrolorFunctions.GpsTools;
import com.alrolor.alrolorFunctions.AlrolorApplication;

import java.util.ArrayList;
import java.util.List;

public class EngineWorkout {
	private String TAG = "EngineWorkout";
	private AlrolorApplication manager = null;
	private List<Cidade> cidades = new ArrayList<Cidade>();
	private int countEstadosCompletados = 0;
	private Veiculo veiculo;

	/**
	 * Only carrier users get a vehicle: the one held by the application, or the stored copy when
	 * its code is 0. For other user types veiculo stays null, so setFretesSQL does nothing, and
	 * classificaFrete needs a non-null vehicle.
	 */
	public EngineWorkout(AlrolorApplication mManager) {
		manager= mManager;
		if(manager.getTipoUsuario() == TipoUsuario.TRANSPORTADOR) {
			veiculo = manager.getVeiculo();

			if(veiculo.getCodVeiculo() == 0) {
				veiculo = manager.getDB().getVeiculo();
			}
		}
	}
	
	/**
	 * Every stored freight is rescored with freteNovo false, so all the "new" branches are skipped
	 * and scores can only be 13 down to 1. Each freight is written with its own update, and any
	 * exception ends the loop and is logged.
	 */
	public void reClassificaFretes() {
		try {
			if(manager != null && manager.getDB() != null) {
				List<Integer> codFretes = getCodigos(manager.getDB().getTodosFretes());
				if(codFretes.size() > 0) {
					for(Integer codFrete : codFretes) {
						Frete frete_reclassifica = new Frete();
						frete_reclassifica = manager.getDB().getFreteByCodFrete(codFrete);
						boolean frete_novo = false;
						int classificacao = classificaFrete(frete_reclassifica, frete_novo);
						manager.getDB().updateClassificacaoFrete(codFrete, classificacao);
					}
				}
			} else {
				Log.e(TAG, "manager == null");
				Crashlytics.log(TAG + ", " + "reClassificaFretes(). manager == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * These null checks only log; the guard further down decides whether the sync runs.
	 */
	public void setFretesSQL() {
		if(manager == null) {
			Log.e(TAG, "manager == null");
			Crashlytics.log(TAG + ", " + "setFretesSQL(). manager == null");
		}
		if(veiculo == null) {
			Log.e(TAG, "veiculo == null");
			Crashlytics.log(TAG + ", " + "setFretesSQL(). veiculo == null");
		}
		if(veiculo != null) {
			if(veiculo.getLatitude() == null) {
				Log.e(TAG, "setFretesSQL(). veiculo.getLatitude() == null");
				Crashlytics.log(TAG + ", " + "setFretesSQL(). veiculo.getLatitude() == null");
			}
			if(veiculo.getLongitude() == null) {
				Log.e(TAG, "setFretesSQL(). veiculo.getLongitude() == null");
				Crashlytics.log(TAG + ", " + "setFretesSQL(). veiculo.getLongitude() == null");
			}
			if(veiculo.getCidadeCheckin() == null) {
				Log.e(TAG, "setFretesSQL(). veiculo.getCidadeCheckin() == null");
				Crashlytics.log(TAG + ", " + "setFretesSQL(). veiculo.getCidadeCheckin() == null");
			}
			if(veiculo.getCidadeUsuario() <= 0) {
				Log.e(TAG, "setFretesSQL(). veiculo.getCidadeUsuario() == 0");
				Crashlytics.log(TAG + ", " + "setFretesSQL(). veiculo.getCidadeUsuario() == 0");
			}
		}
		if(veiculo != null && veiculo.getLatitude() != null && veiculo.getLongitude() != null && manager != null) {
			// An ongoing sync makes this call return without work. The flag is set before the page
			// loop and cleared after it, including after the break on a missing page.
			if(manager.isClassificandoFretes()) {
			} else {
				manager.setClassificandoFretes(true);
				RetornoFrete freteRetorno;
				// The codes of every page so far; stored freights missing from all of them are
				// deleted after the last page.
				List<Integer> fretesCodigoTodos = new ArrayList<Integer>();
				boolean morePages = true;
				int routinePageNum = 0;
				// Pages are numbered from 0, and the page whose index reaches getQtdPaginas is the
				// last one. With getQtdPaginas 2, pages 0, 1 and 2 are fetched and page 2 ends the
				// loop.
				while(morePages) {
					freteRetorno = FreteDAL.GetFretesEngineV3(routinePageNum);
					// A page that did not come (no reply) ends the sync, deleting nothing.
					if(freteRetorno.getAnuncios() == null) {
						break;
					}
					if(routinePageNum >= freteRetorno.getQtdPaginas()) {
						morePages = false;
					}
					routinePageNum++;
					List<Integer> fretesCodigo = getCodigos(freteRetorno.getAnuncios());
					fretesCodigoTodos.addAll(fretesCodigo);
					/*{ verifica e deleta fretes baixados não atualizados*/
					List<Frete> fretesDb = manager.getDB().getTodosFretes();
					List<Integer> fretesDbCodigo = getCodigos(fretesDb);
					
					/*{ reclassifica os fretes já baixados */
					List<Integer> fretesParaReclassificar = getCodFreteParaReclassificar(fretesDbCodigo, fretesCodigo);
					// Stored freights that appear on this page are rescored, and count as new when
					// they have never been viewed or pushed. Only scores that changed are written,
					// in a single batch.
					if(fretesParaReclassificar.size() > 0) {
						List<Frete> fretesReclassificados = new ArrayList<Frete>();
						for(Integer codFrete : fretesParaReclassificar) {
							Frete frete_reclassifica = new Frete();
							frete_reclassifica = manager.getDB().getFreteByCodFrete(codFrete);
							boolean frete_novo = false;
							if(frete_reclassifica.getQtyVisualizacao() == 0 && frete_reclassifica.getPushQty() == 0) {
								frete_novo = true;
							}
							int classificacao = classificaFrete(frete_reclassifica, frete_novo);
							if(frete_reclassifica.getClassificacao() != classificacao) {
								frete_reclassifica.setClassificacao(classificacao);
								fretesReclassificados.add(frete_reclassifica);
							}
						}
						manager.getDB().updateClassificacaoFreteBatch(fretesReclassificados);
					}
//					} reclassifica os fretes já baixados
					
					/*{ exclui os fretes que não vieram mais quando fazemos a chamada	*/
					List<Integer> fretesParaDeletar = getCodFreteParaApagar(fretesDbCodigo, fretesCodigoTodos);
					// Only after the last page. If 1000 or more stored codes are missing from the
					// response, none are deleted in this pass.
					if(!morePages && fretesParaDeletar.size() < 1000) {
						// The delete set compares the stored codes with the codes gathered from
						// all pages, so a freight that is only on an earlier page is kept.
						for (Integer frete : fretesParaDeletar) {
							manager.getDB().delFreteByCodFrete(frete);
						}
					}
					
					Log.w(TAG, "================================");
					Log.d(TAG, "setFretesSQL(). fretesDbCodigo.size(): " + fretesDbCodigo.size());
					Log.d(TAG, "setFretesSQL(). fretesDb.size(): " + fretesDb.size());
					Log.d(TAG, "setFretesSQL(). fretesCodigo.size(): " + fretesCodigo.size());
					Log.d(TAG, "setFretesSQL(). DAL - fretes.size(): " + freteRetorno.getAnuncios().size());
					Log.w(TAG, "================================");
					//} verifica e deleta fretes baixados não atualizados
					
					/*{	verifica e envia ao banco fretes novos importados	*/
					List<Frete> fretesParaADD = new ArrayList<Frete>();
					if(freteRetorno.getAnuncios() != null && freteRetorno.getAnuncios().size() > 0) {
						// The application first gets the raw page. For a vehicle with a code it is
						// then replaced by the whole stored list; otherwise the raw page stays.
						manager.setFretes(freteRetorno.getAnuncios());
						if(veiculo != null && veiculo.getCodVeiculo() > 0){
							Log.e(TAG, "setFretesSQL(). fretes.size(): " + freteRetorno.getAnuncios().size());
							for (Frete frete : freteRetorno.getAnuncios()) {
								// A freight is inserted only when its code is not stored yet and
								// getAtivo is 1. Its push count, view count and action are reset
								// to 0, and it is scored as new.
								if(!fretesDbCodigo.contains(frete.getCodigo()) && frete.getAtivo() == 1) {
									boolean freteNovo = true;
									int classificacao = classificaFrete(frete, freteNovo);
									frete.setClassificacao(classificacao);
									frete.setPushQty(0);
									frete.setQtyVisualizacao(0);
									frete.setAcao(0);
									fretesParaADD.add(frete);
								}
							}
							try {
								// If the batch insert fails, the error is logged and the sync goes
								// on to the next page.
								manager.getDB().addFretesBatch(fretesParaADD);
							} catch (Exception e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}
							manager.setFretes(manager.getDB().getTodosFretes());
						} else {
							manager.setFretes(freteRetorno.getAnuncios());
						}
					}
					//	} verifica e envia ao banco fretes novos importados
				}
				manager.setClassificandoFretes(false);
			}
		}
	}
	
	/**
	 * <b>setFretesSQL(). classificaFrete()</b>
	 * método de classificação dos fretes, de 1 a 25, conforme cidade de origem,
	 * distância, tipo de veículo e carroceria e se o frete é novo
	 * @param frete frete a classificar
	 * @param freteNovo se o frete ainda não foi visualizado nem enviado por push
	 * @return a classificação do frete
	 */
	public int classificaFrete(Frete frete, boolean freteNovo) {
		int distancia = 0;
		//resultado condicional
		boolean tipoVeiculoMatch = false;
		boolean tipoCarroceriaMatch = false;
		boolean distancia200kmMatch = false;
		boolean distancia100kmMatch = false;
		boolean cidadeOrigem = false;
		
		// The distance in km is cut to an int. It is computed outside the try, so a null vehicle
		// or null coordinates throw to the caller instead of being caught.
		distancia = (int) GpsTools.gps2km(frete.getLatitude(), frete.getLongitude(), veiculo.getLatitude(), veiculo.getLongitude());
		try {
			//{ cidade origem match
			if(veiculo == null) Log.e(TAG, "classificaFrete() veiculo == null");
			if(veiculo.getCidadeCheckin() == null) Log.e(TAG, "classificaFrete() veiculo.getCidadeCheckin() == null");
			
			// Origin matches by city code or by the city name before "/" in getOrigem. The code is
			// compared first, so an origin with no "/" (the substring throws) still matches by code.
			if (veiculo.getCodigoCidadeCheckin() == frete.getCodigoCidadeOrigem() ||
					veiculo.getCidadeCheckin().equals(frete.getOrigem().substring(0, frete.getOrigem().indexOf("/")))) 
			{
				cidadeOrigem = true;
			}
			//} cidade origem match
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		// The vehicle type matches when the freight's type contains it, ignoring case; for example
		// "Heavy Truck" contains "truck".
		if(veiculo != null && frete.getTipoVeiculo().toLowerCase().contains(veiculo.getVeiculoTipo().toLowerCase())) {
			tipoVeiculoMatch = true;
		}
		
		if(veiculo != null && frete.getTipoCarroceria().toLowerCase().contains(veiculo.getVeiculoCarroceria().toLowerCase())) {
			tipoCarroceriaMatch = true;
		}

		//	0-100km
		if(distancia <= 100) {
			// Up to 100 km sets only the near flag, 101 to 200 km only the far flag, and anything
			// beyond sets neither.
			distancia100kmMatch = true;
		} else
		if(distancia <= 200) {	//	100-200km
			distancia200kmMatch = true;
		}
		
		//{ START conditional processment
		int classificacao = 1;
		// Priority order: any new freight outranks every freight that is not new. Within each, an
		// origin city match ranks above 0–100 km, which ranks above 100–200 km. Within each band,
		// both matches rank above vehicle only, then body only, then neither. For example, a new
		// freight 150 km away with only a body match scores 15, and the same freight not new
		// scores 3.
		if(cidadeOrigem && freteNovo && tipoVeiculoMatch && tipoCarroceriaMatch){
			classificacao = 25;
		} else
		if(cidadeOrigem && freteNovo&& tipoVeiculoMatch){
			classificacao = 24;
		} else
		if(cidadeOrigem && freteNovo&& tipoCarroceriaMatch){
			classificacao = 23;
		} else
		if(cidadeOrigem && freteNovo){
			classificacao = 22;
		} else
		
		if(distancia100kmMatch && freteNovo && tipoVeiculoMatch && tipoCarroceriaMatch){
			classificacao = 21;
		} else
		if(distancia100kmMatch && freteNovo && tipoVeiculoMatch){
			classificacao = 20;
		} else
		if(distancia100kmMatch && freteNovo && tipoCarroceriaMatch){
			classificacao = 19;
		} else
		if(distancia100kmMatch && freteNovo){
			classificacao = 18;
		} else
		
		if(distancia200kmMatch && freteNovo && tipoVeiculoMatch && tipoCarroceriaMatch){
			classificacao = 17;
		} else
		if(distancia200kmMatch && freteNovo && tipoVeiculoMatch){
			classificacao = 16;
		} else
		if(distancia200kmMatch && freteNovo && tipoCarroceriaMatch){
			classificacao = 15;
		} else
		if(distancia200kmMatch && freteNovo){
			classificacao = 14;
		} else
		
		if(cidadeOrigem && tipoVeiculoMatch && tipoCarroceriaMatch){
			classificacao = 13;
		} else
		if(cidadeOrigem && tipoVeiculoMatch){
			classificacao = 12;
		} else
		if(cidadeOrigem && tipoCarroceriaMatch){
			classificacao = 11;
		} else
		if(cidadeOrigem){
			classificacao = 10;
		} else
		
		if(distancia100kmMatch && tipoVeiculoMatch && tipoCarroceriaMatch){
			classificacao = 9;
		} else
		if(distancia100kmMatch && tipoVeiculoMatch){
			classificacao = 8;
		} else
		if(distancia100kmMatch && tipoCarroceriaMatch){
			classificacao = 7;
		} else
		if(distancia100kmMatch){
			classificacao = 6;
		} else
		
		if(distancia200kmMatch && tipoVeiculoMatch && tipoCarroceriaMatch){
			classificacao = 5;
		} else
		if(distancia200kmMatch && tipoVeiculoMatch){
			classificacao = 4;
		} else
		if(distancia200kmMatch && tipoCarroceriaMatch){
			classificacao = 3;
		} else
		if(distancia200kmMatch){
			classificacao = 2;
		} else
		
			classificacao = 1;
		//} END conditional processment
		
		return classificacao;
	}

	/**
	 * Returns the stored codes missing from the given list, in stored order. contains on a list
	 * scans it, so the cost grows with the product of both sizes.
	 */
	private List<Integer> getCodFreteParaApagar(List<Integer> fretesDbCodigo, List<Integer> fretesCodigo) {
		List<Integer> fretesApagados = new ArrayList<Integer>();
		
		//find frete to delete
		for (Integer frete : fretesDbCodigo) {
			if(!fretesCodigo.contains(frete)) {
				fretesApagados.add(frete);
			}
		}
		return fretesApagados;
	}

	/**
	 * Returns the stored codes also present in the given list, in stored order, which is the
	 * intersection of the two.
	 */
	private List<Integer> getCodFreteParaReclassificar(List<Integer> fretesDbCodigo, List<Integer> fretesCodigo) {
		List<Integer> fretesAntigos = new ArrayList<Integer>();
		
		//find frete to reclassify
		for (Integer frete : fretesDbCodigo) {
			if(fretesCodigo.contains(frete)) {
				fretesAntigos.add(frete);
			}
		}
		return fretesAntigos;
	}

	/**
	 * A null or empty input gives an empty list. Order and duplicate codes are kept.
	 */
	private List<Integer> getCodigos(List<Frete> fretes) {
		List<Integer> fretesCodigo = new ArrayList<Integer>();
		if(fretes != null && fretes.size() > 0){
			for (Frete frete : fretes) {
				fretesCodigo.add(frete.getCodigo());
			}
		}
		return fretesCodigo;
	}
	
	/**
	 * Blocks the calling thread, checking every 30 seconds while another city-table generation is
	 * flagged. An interruption is only logged and the wait goes on. This method reads the flag but
	 * never sets it.
	 */
	public void setCidadesCompleto(Context context) {
		Log.d(TAG, "setCidadesCompleto(). Começa {");
		// aguarda enquanto outra geração da tabela de cidades estiver em andamento
		while(manager.isGerandoTabelaCidades()) {
			Log.e(TAG, "setCidadesCompleto(). setCidades() em execução, repetindo processo em 30 segundos.");
			Log.d(TAG, "setCidadesCompleto(). manager.isGerandoTabelaCidades(): " + manager.isGerandoTabelaCidades());
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The full city list is read through the given context and inserted in one batch; if the
		// insert fails, the error is logged and the method still finishes.
		List<Cidade> cidades = CidadesTXT.GetCidadesCompleto(context);
		try {
			manager.getDB().addCidadesBatch(cidades);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		Log.d(TAG, "setCidadesCompleto(). } Finaliza");
	}
	
}
