public class Chapter1Table {
    static final int[][] table = {};
}
