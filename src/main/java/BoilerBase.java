public class BoilerBase {

  /**
   * The main method for starting a BoilerBase Java application.
   * Simply instantiates a BBase object with the command line arguments.
   */
  public static void main(String[] args) {
    // Construction alone starts the application; the reference is unused.
    @SuppressWarnings("unused")
		BBase bb = new BBase(args);
  }

}
