package app.callbacks;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.evbevel.auty.provider.AuthManager;
import com.evbevel.auty.provider.CardTokenService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.helpers.TariffCalculator;
import converter.JsonConverterFactory;
import functions.NoArgCallback;
import lang.Unit;
import network.ApiBuilder;

/**
 * Lazy factory; kind selects which dependency invoke() returns, and 0/3 and 1/4 return the same
 * singletons.
 */
public final class DependencyFactory implements NoArgCallback {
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
                // Reads the tariff map but returns only Unit.
                LinkedHashMap cityTariffs = TariffCalculator.cityTariffs;
                return unit;
            }
            default: {
                // Any kind above 6 builds a new Retrofit-style client for the card token service
                // on each call.
                ApiBuilder builder = new ApiBuilder(23);
                builder.baseUrl(com.evbevel.auty.Endpoints.wompi);
                Gson gson = new Gson();
                JsonConverterFactory converterFactory = new JsonConverterFactory(gson);
                ((ArrayList) builder.converterFactories).add(converterFactory);
                return (CardTokenService) builder.build().create(CardTokenService.class);
            }
        }
    }
}
