/*
 * Supplies one dependency chosen by kind as a Kotlin Function0, so each invoke builds or fetches
 * the object for that kind. Kinds 0 and 3 return the shared FirebaseAuth instance, 1 and 4 return
 * the shared FirebaseFirestore instance, and 2 returns a new AuthManager. Kinds 5 and 6 return
 * Unit, and any other kind returns a Retrofit CardTokenService.
 */
package app.callbacks;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.evbevel.auty.provider.AuthManager;
import com.evbevel.auty.provider.CardTokenService;

import java.util.LinkedHashMap;

import app.helpers.TariffCalculator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DependencyFactory implements Function0<Object> {
    public final int kind;

    public DependencyFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                return FirebaseAuth.getInstance();
            case 1:
                return FirebaseFirestore.getInstance();
            case 2:
                return new AuthManager();
            case 3:
                return FirebaseAuth.getInstance();
            case 4:
                return FirebaseFirestore.getInstance();
            case 5:
                return unit;
            case 6: {
                LinkedHashMap cityTariffs = (LinkedHashMap) TariffCalculator.INSTANCE.getCityTariffs();
                return unit;
            }
            default: {
                // Builds the card-token client from the base URL in Endpoints, with JSON bodies
                // converted through a fresh Gson instance and callbacks posted through a Handler
                // on the main looper.
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(com.evbevel.auty.Endpoints.wompi);
                Gson gson = new Gson();
                builder.addConverterFactory(GsonConverterFactory.create(gson));
                // Answers come back on the main thread, as Retrofit's Android platform delivers them.
                builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
                return (CardTokenService) builder.build().create(CardTokenService.class);
            }
        }
    }
}
