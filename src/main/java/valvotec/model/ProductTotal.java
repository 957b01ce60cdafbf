package valvotec.model;

/**
 * An order's totals as the server sends them; the app reads none of their fields.
 */
public class ProductTotal {
}
