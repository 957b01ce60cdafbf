/*
 * Four private text fields, the country code and name and the city code and name, with no
 * accessors.
 */
package valvotec.model;

public class CityCountry {

    private String countryCode;
    private String countryName;
    private String cityCode;
    private String cityName;

}
