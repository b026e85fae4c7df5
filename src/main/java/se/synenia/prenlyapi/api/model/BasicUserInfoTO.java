/*
 * Maps basic user details from the user_id, customer_number, email, telephone, firstname and
 * surname keys. All six are strings, so numeric-looking ids arrive as text, and each stays null
 * when its key is absent.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class BasicUserInfoTO {
    private String userId;
    private String customerNumber;
    private String email;
    private String telephone;
    private String firstname;
    private String surname;

    public String getUserId() {
        return userId;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }
}
