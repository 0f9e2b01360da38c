public class Chapter3Table {
    static final int[][] table = {};
}
