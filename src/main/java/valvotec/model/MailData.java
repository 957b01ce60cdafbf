package valvotec.model;

/**
 * The mail data of an order as the server sends it; the app reads none of its fields.
 */
public class MailData {
}
