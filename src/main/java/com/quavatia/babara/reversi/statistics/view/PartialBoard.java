/*
 * Holds a 7x7 grid of square values with the same -1/1 disc convention as Board. init fills it
 * from a flat array, and makeMove places a disc and flips each run of opponent discs that
 * hasCaptureLine finds capped by the player's own disc. Unlike Board, it keeps no counts and never
 * sets a stable flag to true; init clears the flags and copy copies them.
 */
package com.quavatia.babara.reversi.statistics.view;

public class PartialBoard
{
    private int[][] squares    = null;
    private boolean[][] stable = null;

    public PartialBoard()
    {
        this.squares = new int[7][7];
        this.stable = new boolean[7][7];
    }

    // Checks whether a disc of the player at (row, column) brackets opponent discs in the given direction.
    private boolean hasCaptureLine(int player, int row, int column, int rowIncrement, int columnIncrement)
    {
        boolean result = false;
        int r = row + rowIncrement;

        int c = column + columnIncrement;

        while (true)
        {
            // The same walk as in Board, bounded to 0..6. For example, player 1 at (0,0) going
            // (0,1), with -1 at (0,1) and 1 at (0,2), returns true.
            if (r >= 0 && r < 7 && (c >= 0 && c < 7) && this.squares[r][c] == -player)
            {
                r += rowIncrement;
                c += columnIncrement;
                continue;
            }

            if (r < 0 || r > 6 || c < 0 || c > 6)
            {
                result = false;
                break;
            }

            // A first step that is not an opponent disc gives false.
            if (r - rowIncrement == row && c - columnIncrement == column)
            {
                result = false;
                break;
            }

            result = this.squares[r][c] == player;
            break;
        }

        return result;
    }

    public void copy(PartialBoard board)
    {
        if (board != null)
        {
            int r = 0;

            int c;
            for (; r < 7; ++r)
            {
                for (c = 0; c < 7; ++c)
                {
                    this.squares[r][c] = board.squares[r][c];
                    this.stable[r][c] = board.stable[r][c];
                }
            }
        }

    }

    public int getSquareType(int i, int j)
    {
        return this.squares[i][j];
    }

    public void init(int[] squareTypes)
    {
        int index = 0;

        // squareTypes is read row by row, so it needs at least 49 entries; index 7 goes to (1,0).
        for (int r = 0; r < 7; ++r)
        {
            for (int c = 0; c < 7; ++c)
            {
                this.squares[r][c] = squareTypes[index];
                this.stable[r][c] = false;
                ++index;
            }
        }

    }

    public void makeMove(int player, int row, int column)
    {
        this.squares[row][column] = player;

        for (int rowIncrement = -1; rowIncrement <= 1; ++rowIncrement)
        {
            for (int columnIncrement = -1; columnIncrement <= 1; ++columnIncrement)
            {
                if ((rowIncrement != 0 || columnIncrement != 0) && this.hasCaptureLine(player, row, column, rowIncrement, columnIncrement))
                {
                    int r = row + rowIncrement;
                    int c = column + columnIncrement;

                    // Stays inside the grid because hasCaptureLine returns true only when a disc
                    // of the player ends the run.
                    while (this.squares[r][c] == -player)
                    {
                        this.squares[r][c] = player;
                        r += rowIncrement;
                        c += columnIncrement;
                    }
                }
            }
        }

    }
}
