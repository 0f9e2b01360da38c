public class Chapter2Table {
    static final int[][] table = {};
}
