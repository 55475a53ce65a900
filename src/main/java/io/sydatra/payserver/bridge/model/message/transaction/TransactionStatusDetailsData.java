/*
 * Holds the status details of one transaction as a mutable bean: setters store a status code and
 * two description strings without checks, getters return them as stored, and toString prints all
 * three.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Status details of a transaction as carried in a message: a code and its descriptions.
 */
public class TransactionStatusDetailsData {

    /**
     * Code comes from the payment library's status details codes and stays null until it is set.
     */
    private TransactionStatusDetailsCodes code;
    private String description;
    private String developerDescription;

    public TransactionStatusDetailsCodes getCode() {
        return code;
    }

    public void setCode(TransactionStatusDetailsCodes code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeveloperDescription() {
        return developerDescription;
    }

    public void setDeveloperDescription(String developerDescription) {
        this.developerDescription = developerDescription;
    }

    /**
     * A null code prints as null, while a null description prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "TransactionStatusDetailsData{" +
                "code=" + code +
                ", description='" + description + '\'' +
                ", developerDescription='" + developerDescription + '\'' +
                '}';
    }
}
