/*
 * Holds the server API base address in a mutable static field.
 */
package app;

public class AppConfig {

    // Base url of the server API
    public static String BASE_URL = "http://backend.example/mobileapi.php";

}
