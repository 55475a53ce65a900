/*
 * Holds a response's status text and its offline configuration data, set through setters and
 * compared by value: two instances are equal when both fields match, with null matching only null.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto;

public class BackendOfflineConfigurationResponseDTO {

    private String status;
    private BackendOfflineConfigurationDataDTO data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendOfflineConfigurationDataDTO getData() {
        return data;
    }

    public void setData(BackendOfflineConfigurationDataDTO data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance is never equal to this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BackendOfflineConfigurationResponseDTO that = (BackendOfflineConfigurationResponseDTO) o;

        if (status != null ? !status.equals(that.status) : that.status != null) {
            return false;
        }
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        // Combines both field hashes as 31 times the status hash plus the data hash, each null
        // counting as 0, so two all-null instances both hash to 0.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BackendOfflineConfigurationResponseDTO{" +
                "status='" + status + '\'' +
                ", data=" + data +
                '}';
    }
}
