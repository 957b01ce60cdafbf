/*
 * Four lookup lists, complaint types, problems, reasons and city-country pairs, with no accessors.
 */
package valvotec.model;

import java.util.List;

public class Params {

    private List<General> complaintTypes;
    private List<General> problems;
    private List<General> reasons;
    private List<CityCountry> cityCountrys;

}
