package com.privelio.did.sdk.tokens.tokens.api;

import com.privelio.did.sdk.encryptor.devicerecognition.api.AccountParameters;

import java.util.List;

/**
 * Contract for looking up, registering, storing and re-encrypting tokens per account.
 * TokensFactory supplies TokenController as the implementation, built over a Persistence and a
 * GeneralEncryptor. This interface fixes no behaviour for unknown accounts, malformed JSON or null
 * arguments; that is left to the implementation. getTokenByAccount and getLegacyTokenByAccount are
 * separate lookups, so callers choose which one applies to an account.
 */
public interface Tokens {
    /**
     * Returns the token matching a determined account
     * @param accountParameters Context account parameters to filter the token.
     * @return Token instance matching the given account parameters.
     */
    Token getTokenByAccount(AccountParameters accountParameters);

    /**
     * Returns the token value matching a determined account
     * @param accountParameters Context account parameters to filter the token.
     * @return String containing the token value matching the given account parameters.
     */
    String getTokenValueByAccount(AccountParameters accountParameters);

    /**
     * Returns the legacy token matching a determined account
     * @param accountParameters Context account parameters to filter the token.
     * @return Token instance matching the given account parameters.
     */
    Token getLegacyTokenByAccount(AccountParameters accountParameters);

    /**
     * Given a token in json format generate an instance of the Token class
     * @param tokenJSON string containing the token data in json format
     * @return Token instance containing token info
     */
    Token jsonToToken(String tokenJSON);

    /**
     * Given a Token instance generate a string containing the JSON format of the object
     * @param token Token instance containing the token information
     * @return String with the json format of the token
     */
    String tokenToJSON(Token token);

    /**
     * Register the token sent encrypted with the SDK key, under its client name and the given date
     * @param clientRegistrationDate Registration date of the client
     * @param encryptedToken String with the encrypted token in json format, which holds the seed
     * @return Token instance with the token data
     */
    Token registerTokenBySeed(long clientRegistrationDate, String encryptedToken);

    /**
     * Persist the token instance, using the relying party client name and its registration date.
     * @param token Instance of a Token
     * @param relyingPartyClientName String with the relying party client name
     * @param clientRegistrationDate Long with the registration date of the client
     */
    void saveToken(Token token, String relyingPartyClientName, long clientRegistrationDate);

    /**
     * Registers the token for an account
     * @param token Instance of a Token
     * @param accountParameters Context account parameters to filter the token.
     * @return Token instance
     */
    Token registerToken(Token token, AccountParameters accountParameters);

    /**
     * Decrypts and encrypts all tokens given a encryption certificate name
     * @param encryptionCertificateName Encryption certificate name
     * @param accounts All accounts for which we will run the decryption and encryption process
     */
    void decryptAndEncryptTokens(String encryptionCertificateName, List<AccountParameters> accounts);

}
