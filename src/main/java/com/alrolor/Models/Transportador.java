/*
 * Builds a carrier user from a login's JSON payload. The constructor reads the first element of
 * the "Usuario" array and fills the Usuario fields. When a vehicle code is present, it also fills
 * a Veiculo with the plate, city, body and vehicle type names looked up through the DAL classes,
 * and the last check-in. Flags mark an address whose city code is 0 and a missing vehicle.
 * setMontado records whether parsing finished; any JSONException ends parsing with false and keeps
 * the values set so far.
 */
package com.alrolor.Models;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alrolor.Dal.TipoCarroceriaDAL;
import com.alrolor.Dal.TipoVeiculoDAL;

import org.json.JSONException;
import org.json.JSONObject;

public class Transportador extends Usuario {
    private final String TAG = "Transportador";
    private boolean veiculoIncompleto;
    private boolean enderecoIncompleto;
    private Veiculo veiculo;

    public Transportador(Login login) {
        boolean retorno = MontaTransportador(login.getJson());
        setMontado(retorno);
    }

    private boolean MontaTransportador(JSONObject json) {
        Log.v(TAG, "MontaTransportador");
        boolean retorno = true;
        if (json != null) {
            JSONObject obj = null;
            try {
                obj = json.getJSONArray("Usuario").getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
            // pega os dados do Veiculo
            veiculo = new Veiculo();
            try {
                // Logs at error level and reads the city code first, so a missing key throws
                // JSONException before any field is set.
                Log.e(TAG, "e.getInt(CodCidadeUsuario): " + obj.getInt("CodCidadeUsuario"));
                //verifica se o objeto tem endereco completo
                if (obj.getInt("CodCidadeUsuario") == 0) {
                    setEnderecoIncompleto(true);
                    setCodigo(obj.getInt("codUsuario"));
                }

                //Verifica se o objeto tem veiculo cadastrado
                if (!obj.has("codVeiculo")) {
                    setVeiculoIncompleto(true);
                    setCodigo(obj.getInt("codUsuario"));
                }

                setCodigo(obj.getInt("codUsuario"));
                setNome(obj.getString("Nome"));
                setEmail(obj.getString("Email"));
                // The status is optional, unlike the name, email and city/state text, whose
                // absence stops parsing.
                if (obj.has("CodStatusUsuario")) {
                    setCodStatusUsuario(obj.getInt("CodStatusUsuario"));
                }
                setNomeCidadeEstadoUsuario(obj.getString("NomeCidadeEstadoUsuario"));
                // Vehicle fields are read only when codVeiculo exists; in that case placa, body,
                // type, the check-in flag and the coordinates are all required.
                if (obj.has("codVeiculo")) {
                    veiculo.setPlaca(obj.getString("placa"));
                    veiculo.setCidadeUsuario(obj.getInt("CodCidadeUsuario"));
                    veiculo.setVeiculoCarroceria(TipoCarroceriaDAL.getNomeCarroceriaById(obj.getInt("codTipoCarroceria")));
                    veiculo.setVeiculoTipo(TipoVeiculoDAL.getNomeVeiculoById(obj.getInt("codTipoVeiculo")));
                    veiculo.setCodVeiculo(obj.getInt("codVeiculo"));

                    //infos do ultimo checkin
                    veiculo.setTemCheckin(obj.getBoolean("TemCheckin"));
                    veiculo.setLatitude(obj.getString("LatitudeCheckin"));
                    veiculo.setLongitude(obj.getString("LongitudeCheckin"));

                    // Check-in details are read only when the code is present and not JSON null,
                    // so a present null is skipped instead of failing on getInt.
                    if (obj.has("CodigoCheckin") && !obj.isNull("CodigoCheckin")) {
                        veiculo.setCodigoCheckin(obj.getInt("CodigoCheckin"));
                        veiculo.setCidadeCheckin(obj.getString("DescCidadeCheckin"));
                        veiculo.setCodigoCidadeCheckin(obj.getInt("CodCidadeCheckin"));
                        veiculo.setDataCheckin(obj.getString("DataCheckin"));
                        veiculo.setHorarioCheckin(obj.getString("HoraCheckin"));

                        Log.v(TAG, "MontaTransportador.e.getString(CodigoCheckin): " + obj.getString("CodigoCheckin"));
                        Log.v(TAG, "MontaTransportador.e.getString(DescCidadeCheckin): " + obj.getString("DescCidadeCheckin"));
                        Log.v(TAG, "MontaTransportador.e.getString(CodCidadeCheckin): " + obj.getString("CodCidadeCheckin"));
                        Log.v(TAG, "MontaTransportador.e.getString(DataCheckin): " + obj.getString("DataCheckin"));
                        Log.v(TAG, "MontaTransportador.e.getString(HoraCheckin): " + obj.getString("HoraCheckin"));

                    }
                }
                if (obj.has("Senha")) {
                    setSenha(obj.getString("Senha"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return false;
            }
        } else {
            return false;
        }

        return retorno;
    }

    public Veiculo getVeiculo() {
        Log.v(TAG, "getVeiculo()");
        return veiculo;
    }

    public void setVeiculo(Veiculo veic) {
        // Dereferences veic for the log message, so passing null throws NullPointerException
        // before the field changes.
        Log.v(TAG, "setVeiculo(" + veic.getPlaca() + ")");
        this.veiculo = veic;
    }

    public boolean isVeiculoIncompleto() {
        return veiculoIncompleto;
    }

    public void setVeiculoIncompleto(boolean veiculoIncompleto) {
        this.veiculoIncompleto = veiculoIncompleto;
    }

    public boolean isEnderecoIncompleto() {
        return enderecoIncompleto;
    }

    public void setEnderecoIncompleto(boolean enderecoIncompleto) {
        this.enderecoIncompleto = enderecoIncompleto;
    }
}
