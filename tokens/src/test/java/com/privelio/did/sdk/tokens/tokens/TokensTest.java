/*
 * Tests the token store from TokensFactory, built over real persistence and an encryptor with
 * fixed keys under Robolectric. Tests build tokens with the token helper and compare them through
 * their JSON form. They cover lookup by account, JSON conversion, TOTP values, registration from
 * an encrypted payload, the legacy activations list and reading activation codes from a file.
 */
package com.privelio.did.sdk.tokens.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.privelio.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.privelio.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.tokens.tokens.api.Token;
import com.privelio.did.sdk.tokens.tokens.api.Tokens;
import com.privelio.did.sdk.tokens.tokens.api.TokensFactory;
import com.privelio.did.sdk.tokens.totp.TokenTOPT;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokensTest {

    private static final String SEED = "3132333435363738393031323334353637383930";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Persistence persistence = PersistenceFactory.getNewPersistenceInstance(context);
    private final GeneralEncryptor encryptor = EncryptorFactory.getNewEncryptorInstance(context,
            "00112233445566778899aabbccddeeff", "ffeeddccbbaa99887766554433221100");
    private final Tokens tokens = TokensFactory.getNewTokensInstance(persistence, encryptor);
    /**
     * Account with client name Org and id 1500; lookups use both the name and this number.
     */
    private final AccountParameters org = new AccountParameters("id", "https://did.example/", "Org", 1500L);

    /**
     * Builds an 8-digit TOTP token with a 30-second step from the shared seed, named for the given
     * client.
     */
    private static Token token(String clientName) {
        Token token = new Token();
        token.setAuthenticationType("TOTP");
        token.setClientName(clientName);
        token.setSeed(SEED);
        token.setSerial("serial-1");
        token.setSize(8);
        token.setTimeStepSize(30);
        return token;
    }

    private void assertSameToken(Token expected, Token actual) {
        // Tokens are compared by their JSON form, so every serialized field must match.
        assertEquals(tokens.tokenToJSON(expected), tokens.tokenToJSON(actual));
    }

    @Test
    public void storedTokensAreFoundByTheirAccount() {
        Token token = token("Org");
        tokens.registerToken(token, org);
        assertSameToken(token, tokens.getTokenByAccount(org));
        // The entry key holds both name and id, and the stored value is a lowercase hex string,
        // not plain JSON.
        assertTrue(persistence.get("Org-1500-token_account", "").matches("[0-9a-f]+"));

        tokens.saveToken(token("Other"), "Other", 7L);
        // A stored token is found only when both name and id match: Other with 8 and Another with
        // 7 both miss it.
        assertNull(tokens.getTokenByAccount(new AccountParameters("id", "url", "Other", 8L)));
        assertNull(tokens.getTokenByAccount(new AccountParameters("id", "url", "Another", 7L)));

        AccountParameters empty = new AccountParameters("id", "url", "Empty", 1L);
        // Passing the accounts through decryptAndEncryptTokens must keep Org's token readable and
        // must not create one for an account that had none.
        tokens.decryptAndEncryptTokens("legacy", Arrays.asList(org, empty));
        assertSameToken(token, tokens.getTokenByAccount(org));
        assertNull(tokens.getTokenByAccount(empty));
    }

    @Test
    public void tokensConvertToAndFromJson() {
        Token token = token("Org");
        assertSameToken(token, tokens.jsonToToken(tokens.tokenToJSON(token)));

        // Truncated JSON gives a Token with default fields rather than null or an exception.
        Token malformed = tokens.jsonToToken("{\"clientName\":");
        assertNull(malformed.getClientName());
        assertNull(malformed.getSeed());
        assertEquals(0, malformed.getSize());
    }

    @Test
    public void tokenValuesAreTheTotpOfTheStoredSeed() {
        List<String> expected = Arrays.asList("94287082", "07081804", "14050471", "89005924", "69279037", "65353130");
        long[] seconds = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        for (int i = 0; i < seconds.length; i++) {
            // The counter is whole seconds divided by the 30-second step, e.g. 59 / 30 = 1 and
            // 1111111109 / 30 = 37037036; each must give the listed code.
            assertEquals(expected.get(i), new TokenTOPT(SEED, 8).generateTOPT(seconds[i] / 30));
        }

        // With no token registered for the account the value is the empty string.
        assertEquals("", tokens.getTokenValueByAccount(org));
        tokens.registerToken(token("Org"), org);
        // Codes are taken before and after the read because a 30-second boundary may pass between
        // calls; either one is accepted.
        String before = new TokenTOPT(SEED, 8).generateTOPT(System.currentTimeMillis() / 30_000);
        String value = tokens.getTokenValueByAccount(org);
        String after = new TokenTOPT(SEED, 8).generateTOPT(System.currentTimeMillis() / 30_000);
        assertTrue(value.equals(before) || value.equals(after));
    }

    @Test
    public void tokensSentEncryptedWithTheSdkKeyAreRegistered() {
        Token token = token("Org");
        // The payload is token JSON encrypted with ConfApp.KEY_SP; it is stored under the token's
        // client name and id 1500, so getTokenByAccount(org) finds it.
        Token registered = tokens.registerTokenBySeed(1500L,
                encryptor.encryptAESData(tokens.tokenToJSON(token), ConfApp.KEY_SP));

        assertSameToken(token, registered);
        assertSameToken(token, tokens.getTokenByAccount(org));
        // A payload with only a client name, or a null payload, yields null.
        assertNull(tokens.registerTokenBySeed(1500L, encryptor.encryptAESData("{\"clientName\":\"Org\"}", ConfApp.KEY_SP)));
        assertNull(tokens.registerTokenBySeed(1500L, null));
    }

    @Test
    public void legacyTokensAreFoundByOrganization() {
        // The activations entry is a list of separately encrypted token JSONs joined by a bar; Org
        // sits second, so the lookup must look past the first.
        persistence.put("activations", encryptor.encryptAESData(tokens.tokenToJSON(token("First")))
                + "|" + encryptor.encryptAESData(tokens.tokenToJSON(token("Org"))));

        assertEquals("Org", tokens.getLegacyTokenByAccount(org).getClientName());
        assertNull(tokens.getLegacyTokenByAccount(new AccountParameters("id", "url", "Nobody", 1L)));
    }

    @Test
    public void activationCodesAreReadFromAFile() throws Exception {
        File file = new File(context.getFilesDir(), "activation.txt");
        Files.write(file.toPath(), "line one\nline two".getBytes());
        // The cast reaches getActivateCodeByFile on the implementation class.
        TokenController controller = (TokenController) tokens;

        // Each line comes back followed by a newline, including the last one, which had none in
        // the file; a missing file gives null.
        assertEquals("line one\nline two\n", controller.getActivateCodeByFile(file.getPath()));
        assertNull(controller.getActivateCodeByFile(new File(context.getFilesDir(), "missing").getPath()));
    }
}
