/*
 * Carries a response's status text and its receipt data, filled through the no-argument
 * constructor and setters, with equality, hashing and text output built from both fields.
 */
package io.mpos.shared.processors.sydatra.services.response.dto;

public class BackendTransactionReceiptResponseDTO {

    String status;
    BackendTransactionReceiptDTO data;

    public BackendTransactionReceiptResponseDTO() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendTransactionReceiptDTO getData() {
        return data;
    }

    public void setData(BackendTransactionReceiptDTO data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendTransactionReceiptResponseDTO that = (BackendTransactionReceiptResponseDTO) o;

        // Data is checked before status, but both must match for true, so the order only changes
        // which mismatch ends the check first.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals: status hash times 31 plus data hash, null as 0, so equal
        // objects always get equal hashes.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BackendTransactionReceiptResponseDTO{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}
