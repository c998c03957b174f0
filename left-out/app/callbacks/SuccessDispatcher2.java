// Left out of the build: parts of the first commit's src/main/java/app/callbacks/SuccessDispatcher2.java that can't compile (see README).

// ---- first commit, lines 119-139
                break;
            /**
             * Kinds 21 to 24 do the same thing: callback must be a CredentialResultCallback, or a
             * ClassCastException is thrown, and it receives obj unchanged.
             */
            case 21:
                int i12 = HiddenActivity.c;
                ((CredentialResultCallback) callback).invoke(obj);
                break;
            case 22:
                int i13 = HiddenActivity.c;
                ((CredentialResultCallback) callback).invoke(obj);
                break;
            case 23:
                int i14 = HiddenActivity.c;
                ((CredentialResultCallback) callback).invoke(obj);
                break;
            case 24:
                int i15 = HiddenActivity.c;
                ((CredentialResultCallback) callback).invoke(obj);
                break;
            case 25:
                // Kind 25 passes the TaskCompletionSource and the result, as a Map, to
                // FirestoreClient.d rather than invoking a callback.
                FirestoreClient.d((TaskCompletionSource) callback, (Map) obj);
