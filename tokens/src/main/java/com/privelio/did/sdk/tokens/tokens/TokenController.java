/*
 * Stores, reads and converts OTP tokens for accounts, and produces TOTP codes from them. Each
 * token is kept as encrypted JSON in persistence under a key built from organization name,
 * registration date and the literal token_account, so saveToken and the getters must build
 * identical keys to meet. jsonToToken and tokenToJSON convert between Token and its six JSON
 * fields on every read and write. Legacy tokens come from a separate "activations" entry holding
 * several encrypted activations joined by '|'.
 */
package com.privelio.did.sdk.tokens.tokens;

import android.util.Log;

import androidx.annotation.Nullable;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.tokens.tokens.api.Token;
import com.privelio.did.sdk.tokens.tokens.api.Tokens;
import com.privelio.did.sdk.tokens.totp.TotpController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenController implements Tokens {
    private static final String TAG = TokenController.class.getSimpleName();
    /**
     * Key pattern organization-date-suffix; for organization Org and registration date 42 it gives
     * Org-42-token_account.
     */
    private static final String TOKEN_KEY_FORMAT = "%s-%s-%s";

    private Persistence persistence;
    private final GeneralEncryptor encryptor;
    private TotpController otpController;


    public TokenController(Persistence persistence, GeneralEncryptor encryptor)
    {
        this.persistence = persistence;
        this.encryptor = encryptor;
        otpController = new TotpController();
    }
    
    /**
     * Returns null if the file is missing or unreadable; an IOException from opening the file, or
     * from closing the reader in tryGetFileContent, lands in this catch.
     */
    public String getActivateCodeByFile(String path) {
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(new File(path)));

            return tryGetFileContent(path, br);
        } catch (IOException e) {
            return null;
        }
    }

    @Deprecated
    public void protectLegacySeeds() {
    }

    /**
     * Get token info for specified account
     *
     * @return <Code>null</Code> if no token was found for account
     */
    @Override
    public Token getTokenByAccount(AccountParameters accountParameters) {
        // Returns null only when nothing is stored under the key; a stored value that fails to
        // parse still yields the unpopulated Token from jsonToToken.
        String clientTokenID = String.format(TOKEN_KEY_FORMAT, accountParameters.getOrganizationName(), accountParameters.getRegistrationDate(), "token_account");
        String rawToken = persistence.get(clientTokenID, null);


        if (rawToken != null) {
            String jsonToken = this.encryptor.decryptAESData(rawToken);
            return jsonToToken(jsonToken);
        }

        return null;
    }

    /**
     * Get otp password for specified account
     */
    @Override
    public String getTokenValueByAccount(AccountParameters accountParameters) {
        String tokenValue = "";
        String clientTokenID = String.format(TOKEN_KEY_FORMAT, accountParameters.getOrganizationName(), accountParameters.getRegistrationDate(), "token_account");

        String rawToken = persistence.get(clientTokenID, null);

        if (clientTokenID != null && rawToken != null) {

            String jsonToken = this.encryptor.decryptAESData(rawToken);
            Token token = jsonToToken(jsonToken);
            // The stored time step is multiplied by 1000 before it reaches the generator, so a
            // step of 30 is passed as 30000; with no stored token the result stays the empty
            // string.
            tokenValue = otpController.configureTOPT(token.getSeed(), token.getTimeStepSize() * 1000, token.getSize());
        }

        return tokenValue;
    }

    @Override
    public Token getLegacyTokenByAccount(AccountParameters accountParameters) {
        // Scans legacy activations in stored order and returns the first whose client name equals
        // the account's organization name; null accountParameters or no match yields null.
        ArrayList<String> tokens = readLegacyTokenActivations();

        for (String jsonActivation : tokens) {
          Token token = jsonToToken(jsonActivation);

          if (token != null
                  && accountParameters != null
                  && accountParameters.getOrganizationName().equals(token.getClientName())) {

                return token;
            }
        }

        return null;
    }

    /**
     * Encrypts each token again and registers them in persistence for each specific account
     */
    @Override
    public void decryptAndEncryptTokens(String legacyKey, List<AccountParameters> accountsParameters) {
        // Each account's token is read through getTokenByAccount and saved again under the same
        // key by registerToken; an account with nothing stored gives null and is skipped.
        for (AccountParameters account: accountsParameters) {
            // Decrypts the tokens
            Token token = getTokenByAccount(account);

            // Register tokens decrypted for each account
            registerToken(token, account);
        }
    }

    /**
     * Converts from json to Token
     */
    @Override
    public Token jsonToToken(String jsonToken) {
        // All six fields are required: a missing or wrongly typed one makes getString or getInt
        // throw JSONException, and the caller then receives a new, unpopulated Token rather than
        // null.
        try {
            Token token = new Token();

            JSONObject jsActivation = new JSONObject(jsonToken);
            token.setAuthenticationType(jsActivation.getString(Token.AUTHENTICATION_TYPE_TAG));
            token.setClientName(jsActivation.getString(Token.CLIENT_NAME_TAG));
            token.setSeed(jsActivation.getString(Token.SEED_TAG));
            token.setSerial(jsActivation.getString(Token.SERIAL_TAG));
            token.setSize(jsActivation.getInt(Token.SIZE_TAG));
            token.setTimeStepSize(jsActivation.getInt(Token.TIME_STEP_SIZE_TAG));

            return token;
        } catch (JSONException e) {
            e.printStackTrace();
            return new Token();
        }
    }

    /**
     * Converts from Token to JsonToken
     */
    @Override
    public String tokenToJSON(Token token) {
        // Writes the same six tags that jsonToToken reads, so its output can be parsed back; null
        // is returned only if put throws JSONException.
        try {
            JSONObject jsActivation = new JSONObject();
            jsActivation.put(Token.AUTHENTICATION_TYPE_TAG, token.getAuthenticationType());
            jsActivation.put(Token.CLIENT_NAME_TAG, token.getClientName());
            jsActivation.put(Token.SEED_TAG, token.getSeed());
            jsActivation.put(Token.SERIAL_TAG, token.getSerial());
            jsActivation.put(Token.SIZE_TAG, token.getSize());
            jsActivation.put(Token.TIME_STEP_SIZE_TAG, token.getTimeStepSize());

            return jsActivation.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Token registerTokenBySeed(long clientRegistrationDate, String encryptedToken) {

        if (encryptedToken != null) {
            // Uses the two-argument decryptAESData with ConfApp.KEY_SP, unlike the one-argument
            // form used for stored tokens; the plaintext must contain the seed tag text, or null
            // is returned.
            String jsonToken = encryptor.decryptAESData(encryptedToken, ConfApp.KEY_SP);

            if (jsonToken != null && jsonToken.contains(Token.SEED_TAG)) {
                Token token = jsonToToken(jsonToken);

                // Saved under the client name carried inside the token, not an organization name
                // from AccountParameters.
                saveToken(token, token.getClientName(), clientRegistrationDate);

                return token;
            }
        }

        return null;
    }

    /**
     * Encrypts the json format token using encryptor and registers it in persistence
     * with the clientName and the registration date
     */
    @Override
    public void saveToken(Token token, String clientName, long clientRegistrationDate) {
        String clientTokenID = String.format(TOKEN_KEY_FORMAT, clientName, clientRegistrationDate, "token_account");
        String jsonToken = tokenToJSON(token);

        // Only ciphertext is written to persistence; the getters read it back through the matching
        // one-argument decryptAESData.
        String encryptActivation = encryptor.encryptAESData(jsonToken);

        this.persistence.put(clientTokenID, encryptActivation);
    }

    /**
     * Register the token with a key by account parameters
     */
    @Override
    public Token registerToken(Token token, AccountParameters accountParameters) {
        // A null token is returned as is and nothing is written.
        if (token != null) {
            //Save or Update
            saveToken(token, accountParameters.getOrganizationName(), accountParameters.getRegistrationDate());
        }

        return token;

    }

    private ArrayList<String> readLegacyTokenActivations() {
        ArrayList<String> activation = new ArrayList<String>();
        String rawActivations = this.persistence.get("activations", null);
        if (rawActivations != null) {
            // split takes a regular expression, so the pipe is escaped; unescaped, it would split
            // between every character. With no activations entry the list is empty.
            String[] encryptActivations = rawActivations.split("\\|");

            for (String encryptActivation : encryptActivations) {
                String jsonActivation = encryptor.decryptAESData(encryptActivation);
                activation.add(jsonActivation);
            }
        }
        return activation;
    }
    
    /**
     * Closes the reader in every case; a read error is logged and turned into null, while an error
     * from close propagates to getActivateCodeByFile.
     */
    @Nullable
    private String tryGetFileContent(String path, BufferedReader br) throws IOException {
        try {
            return getFileContent(br);
        } catch (IOException e) {
            Log.e(TAG, "--DID cannnot open file: " + path);
            return null;
        } finally {
            if (br != null) {
                br.close();
            }
        }

    }

    private String getFileContent(BufferedReader br) throws IOException {
        String line;
        StringBuilder text = new StringBuilder();

        // A newline is appended after each line, including the last, so a file with lines a and b
        // yields a, newline, b, newline, whatever its original line endings; an empty file gives
        // an empty string.
        while ((line = br.readLine()) != null) {
            text.append(line);
            text.append('\n');
        }
        return new String(text);
    }
}
