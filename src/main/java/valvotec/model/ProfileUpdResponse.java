/*
 * Holds two GeneralResponse results, image and info, which can be read but are set by no method
 * here.
 */
package valvotec.model;

public class ProfileUpdResponse {

    private valvotec.model.GeneralResponse image;
    private valvotec.model.GeneralResponse info;

    public valvotec.model.GeneralResponse getImage() {
        return image;
    }

    public valvotec.model.GeneralResponse getInfo() {
        return info;
    }
}
