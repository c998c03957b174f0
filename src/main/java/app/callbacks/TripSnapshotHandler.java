/*
 * Merges a trip's Firestore document into the fields of MapTripGruaActivity and then asks the UI
 * thread to create the booking. Kind 0 overwrites only the values the document actually provides;
 * if the price is still not positive afterwards, it reads the trip from HistoriesGrua and hands
 * that result to a kind 1 instance. Kind 1 overwrites price, distance and minutes outright, using
 * zero for any that are missing, and moves on only when its document exists. Both kinds pass
 * tripId and status unchanged to TripUiUpdater.
 */
package app.callbacks;

import com.google.firebase.firestore.FirebaseFirestore;
import com.evbevel.auty.activities.MapTripGruaActivity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Copies the trip values of a Firestore snapshot into {@link MapTripGruaActivity}.
 * Kind 0 falls back to the "HistoriesGrua" document when no price is known yet.
 */
public final class TripSnapshotHandler implements Function1 {

    /**
     * 0 selects the merging branch with its fallback; any other value selects the overwriting
     * branch.
     */
    public final int kind;
    public final MapTripGruaActivity activity;
    /**
     * Document id for the fallback read and first argument of the booking call.
     */
    public final String tripId;
    public final String status;

    public TripSnapshotHandler(MapTripGruaActivity activity, String tripId, String status, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.tripId = tripId;
        this.status = status;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;

        switch (kind) {
            case 0 -> {
                String str = status;
                String str2 = tripId;
                MapTripGruaActivity mapTripGruaActivity = activity;
                // The result must be a DocumentSnapshot or null; any other type fails this cast.
                com.google.firebase.firestore.DocumentSnapshot documentSnapshot = (com.google.firebase.firestore.DocumentSnapshot) obj;
                // A null or missing document skips the merge but still reaches the price check
                // below, so it leads to the fallback read when no positive price is held.
                if (documentSnapshot != null) {
                    int i = MapTripGruaActivity.DEFAULT_ZERO;
                    if (documentSnapshot.exists()) {
                        Double dValueOf = documentSnapshot.getDouble("finalPrice");
                        java.lang.Double precioFinal;
                        // Takes the first present field among finalPrice, precioFinal, maxprice
                        // and minprice; with finalPrice absent and precioFinal 0.0, for example,
                        // 0.0 is chosen and maxprice is never read.
                        if (dValueOf == null && (dValueOf = documentSnapshot.getDouble("precioFinal")) == null &&
                                (dValueOf = documentSnapshot.getDouble("maxprice")) == null) {
                            dValueOf = documentSnapshot.getDouble("minprice");
                            precioFinal = dValueOf;
                        }
                        else {
                            precioFinal = dValueOf;
                        }

                        // A non-positive result is not stored, so in that example the previously
                        // held estimatedPrice survives.
                        double dDoubleValue = precioFinal != null ? dValueOf : mapTripGruaActivity.estimatedPrice;
                        if (dDoubleValue > 0.0) {
                            mapTripGruaActivity.estimatedPrice = dDoubleValue;
                        }

                        Double dValueOf2 = documentSnapshot.getDouble("km");
                        double distanciaKmDouble;
                        // km wins over distanciaKm; with neither present, distanceKm keeps its
                        // value.
                        if (dValueOf2 == null && (dValueOf2 = documentSnapshot.getDouble("distanciaKm")) == null) {
                            distanciaKmDouble = mapTripGruaActivity.distanceKm;
                        }
                        else {
                            distanciaKmDouble = dValueOf2;
                        }
                            mapTripGruaActivity.distanceKm = distanciaKmDouble;

                        Double tiempoDouble = documentSnapshot.getDouble("time");

                        // time is scaled by 60 and truncated, so 1.25 gives 75 and 0.01 gives 0;
                        // zero or negative results keep the previous pendingCount.
                        int iTiempo = (int) ((tiempoDouble != null ? tiempoDouble.doubleValue() : 0.0) * 60);
                        Integer iTotalMinutos;
                        if (iTiempo > 0) {
                            iTotalMinutos = iTiempo;
                        } else {
                            iTotalMinutos = null;
                        }
                        if (iTotalMinutos == null) {
                            iTotalMinutos = mapTripGruaActivity.pendingCount;
                        }
                        mapTripGruaActivity.pendingCount = iTotalMinutos;
                        // A missing tipoVehiculo keeps the current vehicleType.
                        String str3 = documentSnapshot.getString("tipoVehiculo");
                        String str5;
                        if (str3 != null) {
                            str5 = str3;
                        } else {
                            String str6 = mapTripGruaActivity.vehicleType;
                            str5 = str6;
                        }
                        mapTripGruaActivity.vehicleType = str5;

                        String str7 = documentSnapshot.getString("idDriver");
                        if (str7 == null) {
                            str7 = "";
                        }

                        // idDriver is copied into notes only when it is non-empty, so an absent
                        // value never blanks an earlier one.
                        if (str7.length() > 0) {
                            mapTripGruaActivity.notes = str7;
                        }
                        String str9 = documentSnapshot.getString("metodoPago");
                        boolean zIsEmpty = true;
                        if (str9 != null && str9.length() != 0) {
                            zIsEmpty = false;
                        }

                        String str10;
                        // An absent or empty metodoPago leaves paymentMethod as it was.
                        if (!zIsEmpty) {
                            str10 = str9;
                            mapTripGruaActivity.paymentMethod = str10;
                        }
                    }
                }
                // Runs after the merge whether or not a document arrived; only a price that is
                // still non-positive triggers the second read.
                if (mapTripGruaActivity.estimatedPrice <= 0.0) {
                        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> taskK = FirebaseFirestore.getInstance().collection("HistoriesGrua").document(tripId).get();
                        // The kind 1 handler gets the same trip id and status, so either path ends
                        // in the same booking call.
                        TripSnapshotHandler tripSnapshotHandler = new TripSnapshotHandler(mapTripGruaActivity, str2, str, 1);
                        taskK.addOnSuccessListener(new TaskResultDispatcher(21,
                                tripSnapshotHandler));
                } else {
                    TripUiUpdater tripUiUpdater = new TripUiUpdater(mapTripGruaActivity, str2, str, 0);
                    // With a usable price, the booking is requested at once on the UI thread.
                    mapTripGruaActivity.runOnUiThread(tripUiUpdater);
                }
            }
            default -> {
                String str_2 = status;
                String str2_2 = tripId;
                MapTripGruaActivity mapTripGruaActivity2 = activity;
                // This branch handles the HistoriesGrua reply sent by kind 0.
                com.google.firebase.firestore.DocumentSnapshot documentSnapshot2 = (com.google.firebase.firestore.DocumentSnapshot) obj;
                int i2 = MapTripGruaActivity.DEFAULT_ZERO;
                if (documentSnapshot2 != null) {
                    com.google.firebase.firestore.DocumentSnapshot documentSnapshot_2 = documentSnapshot2;
                    if (documentSnapshot_2.exists()) {
                        // The price order here is precioFinal, maxprice, minprice, without
                        // finalPrice; if none is present, 0.0 is stored, overwriting any earlier
                        // price.
                        Double dValueOf3 = documentSnapshot_2.getDouble("precioFinal");
                        java.lang.Double maxprice;
                        if (dValueOf3 == null) {
                            maxprice = documentSnapshot_2.getDouble("maxprice");
                            if (maxprice == null) {
                                maxprice = documentSnapshot_2.getDouble("minprice");
                            }
                        } else {
                            maxprice = dValueOf3;
                        }

                        mapTripGruaActivity2.estimatedPrice = maxprice != null ? maxprice.doubleValue() : 0.0;
                        Double dValueOf4 = documentSnapshot_2.getDouble("km");
                        // Only km is read, and a missing value stores 0.0.
                        mapTripGruaActivity2.distanceKm = dValueOf4 != null ? dValueOf4.doubleValue() : 0.0;
                        Double dValueOf5 = documentSnapshot_2.getDouble("time");
                        // Always stored, so a missing time sets pendingCount to 0.
                        int tiempoEnMinutosInt = (int) ((dValueOf5 != null ? dValueOf5.doubleValue() : 0.0) * 60);
                        mapTripGruaActivity2.pendingCount = tiempoEnMinutosInt;

                        String str11 = documentSnapshot_2.getString("tipoVehiculo");
                        java.lang.String str12;
                        if (str11 != null) {
                            str12 = str11;
                        } else {
                            java.lang.String str13 = mapTripGruaActivity2.vehicleType;
                            str12 = str13;
                        }
                        mapTripGruaActivity2.vehicleType = str12;

                        String str14 = documentSnapshot_2.getString("idDriver");
                        if (str14 == null) {
                            str14 = "";
                        }

                        if (str14.length() > 0) {
                            mapTripGruaActivity2.notes = str14;
                        }
                        String str16 = documentSnapshot_2.getString("metodoPago");
                        boolean zIsEmpty_2 = true;
                        if (str16 != null && str16.length() != 0) {
                            zIsEmpty_2 = false;
                        }

                        String str17;
                        if (!zIsEmpty_2) {
                            str17 = str16;
                            mapTripGruaActivity2.paymentMethod = str17;
                        }

                        // Reached only for an existing document; a missing one ends the flow
                        // without a booking call.
                        TripUiUpdater tripUiUpdater_2 = new TripUiUpdater(mapTripGruaActivity2, str2_2, str_2, 1);
                        mapTripGruaActivity2.runOnUiThread(tripUiUpdater_2);
                    }
                }
            }
        }
        return unit;
    }
}
