/*
 * Holds an 8x8 Reversi grid in which 0 is empty, -1 is the disc counted for player 1 and 1 the
 * disc counted for player 2, plus a stable flag per square. It also keeps disc, empty, frontier
 * and stable counts for both sides. makeMove and setForNewGame change the grid and then call
 * updateCounts, which grows the stable flags through canBeFlipped and recounts everything. The
 * getters therefore reflect the grid only after one of those calls, a copy or a deserialize.
 * isValidMove tries the eight directions through hasCaptureLine, and the grid, flags and counts
 * can be copied between boards or written and read in two matching binary layouts.
 */
package com.quavatia.babara.reversi.statistics.view;

import com.quavatia.babara.reversi.statistics.ByteMessageCodec;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Player arguments must be -1 or 1, because every method finds the opponent as -player.
 */
public class Board
{
    private int player1Count         = 0;
    private int player2Count         = 0;
    private int emptyCount           = 0;
    private int player1FrontierCount = 0;
    private int player2FrontierCount = 0;
    private int player1SafeCount     = 0;
    private int player2SafeCount     = 0;
    /**
     * Indexed as [row][column]. Once set, a stable flag is cleared only by clearBoard (through
     * init or setForNewGame), copy or a deserialize; updateCounts never clears it.
     */
    private int[][] squares          = null;
    private boolean[][] stable       = null;

    public Board()
    {
        this(true);
    }

    public Board(Board board)
    {
        // The arrays are allocated before copy, so this board never shares arrays with the source.
        // A null source leaves an empty grid with every count at 0.
        this.squares = new int[8][8];
        this.stable = new boolean[8][8];

        copy(board);
    }

    /**
     * With initialize false the grid is zeroed but updateCounts never runs, so emptyCount stays 0
     * rather than 64.
     */
    public Board(boolean initialize)
    {
        this.squares = new int[8][8];
        this.stable = new boolean[8][8];
        if (initialize)
        {
            // With a fresh grid, updateCounts finds no discs and sets emptyCount to 64.
            clearBoard();
            updateCounts();
        }
    }

    private void clearBoard()
    {
        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                squares[i][j] = 0;
                stable[i][j] = false;
            }
        }
    }

    // A disc can no longer be flipped when, on each of the four lines through it,
    // no empty square and no unstable or opposing disc can bracket it from both sides.
    private boolean canBeFlipped(int i, int j)
    {
        // result stays true unless all four lines are sealed. The column and both diagonals are
        // scanned only once the lines before them have been found sealed.
        boolean result = true;
        int color = squares[i][j];
        boolean hasWallLeft = false;
        boolean hasEmptyLeft = false;
        // This scan runs from column 0 toward the disc and stops after the first empty square it
        // meets. A wall is any disc that is not a stable disc of the same colour.
        for (int k = 0; k < j; k++)
        {
            if (hasEmptyLeft)
            {
                break;
            }
            if (squares[i][k] == 0)
            {
                hasEmptyLeft = true;
            }
            else if (!((squares[i][k] == color) && (stable[i][k])))
            {
                hasWallLeft = true;
            }
        }
        boolean hasWallRight = false;
        boolean hasEmptyRight = false;
        // The right-hand scan runs outward from the disc to column 7 and likewise stops after its
        // first empty square.
        for (int k = j + 1; k < 8; k++)
        {
            if (hasEmptyRight)
            {
                break;
            }
            if (squares[i][k] == 0)
            {
                hasEmptyRight = true;
            }
            else if (!((squares[i][k] == color) && stable[i][k]))
            {
                hasWallRight = true;
            }
        }
        // A line is open when one side has an empty square and the other has an empty square or a
        // wall. For example, an empty square on the left and an opponent disc on the right make
        // rowSealed false. On an edge that side's loop runs zero times, leaves both flags false
        // and seals the line. At corner (0,0) all four lines are sealed this way, so the disc is
        // stable at once.
        boolean rowSealed = (!hasEmptyLeft || !hasEmptyRight) && (!hasEmptyLeft || !hasWallRight) && (!hasWallLeft || !hasEmptyRight);

        boolean hasWallTop = false;
        boolean hasEmptyTop = false;
        // As with the row, the upper scan starts at row 0 and the lower one starts beside the
        // disc.
        for (int k = 0; k < i; k++)
        {
            if (hasEmptyTop)
            {
                break;
            }
            if (squares[k][j] == 0)
            {
                hasEmptyTop = true;
            }
            else if (!((squares[k][j] == color) && stable[k][j]))
            {
                hasWallTop = true;
            }
        }

        boolean hasWallBottom = false;
        boolean hasEmptyBottom = false;
        for (int k = i + 1; k < 8; k++)
        {
            if (hasEmptyBottom)
            {
                break;
            }
            if (squares[k][j] == 0)
            {
                hasEmptyBottom = true;
            }
            else if (!((squares[k][j] == color) && stable[k][j]))
            {
                hasWallBottom = true;
            }
        }

        boolean columnSealed = (!hasEmptyTop || !hasEmptyBottom) && (!hasEmptyTop || !hasWallBottom) && (!hasWallTop || !hasEmptyBottom);

        if (rowSealed)
        {
            if (columnSealed)
            {
                boolean hasWallTopLeft = false;
                boolean hasEmptyTopLeft = false;
                // The diagonal scans start next to the disc and walk outward until they leave the
                // grid.
                for (int r = i - 1, c = j - 1; r >= 0 && c >= 0; r--, c--)
                {
                    if (hasEmptyTopLeft)
                    {
                        break;
                    }
                    if (squares[r][c] == 0)
                    {
                        hasEmptyTopLeft = true;
                    }
                    else if (!((squares[r][c] == color) && stable[r][c]))
                    {
                        hasWallTopLeft = true;
                    }

                }

                boolean hasWallBottomRight = false;
                boolean hasEmptyBottomRight = false;
                for (int r = i + 1, c = j + 1; r < 8 && c < 8; r++, c++)
                {
                    if (hasEmptyBottomRight)
                    {
                        break;
                    }
                    if (squares[r][c] == 0)
                    {
                        hasEmptyBottomRight = true;
                    }
                    else if (!((squares[r][c] == color) && stable[r][c]))
                    {
                        hasWallBottomRight = true;
                    }
                }

                boolean diagonalSealed = (!hasEmptyTopLeft || !hasEmptyBottomRight) && (!hasEmptyTopLeft || !hasWallBottomRight) && (!hasWallTopLeft || !hasEmptyBottomRight);
                if (diagonalSealed)
                {
                    boolean hasWallTopRight = false;
                    boolean hasEmptyTopRight = false;
                    for (int r = i - 1, c = j + 1; r >= 0 && c < 8; r--, c++)
                    {
                        if (hasEmptyTopRight)
                        {
                            break;
                        }
                        if (squares[r][c] == 0)
                        {
                            hasEmptyTopRight = true;
                        }
                        else if (!((squares[r][c] == color) && stable[r][c]))
                        {
                            hasWallTopRight = true;
                        }
                    }

                    boolean hasWallBottomLeft = false;
                    boolean hasEmptyBottomLeft = false;
                    for (int r = i + 1, c = j - 1; r < 8 && c >= 0; r++, c--)
                    {
                        if (hasEmptyBottomLeft)
                        {
                            break;
                        }
                        if (squares[r][c] == 0)
                        {
                            hasEmptyBottomLeft = true;
                        }
                        else if (!((squares[r][c] == color) && stable[r][c]))
                        {
                            hasWallBottomLeft = true;
                        }

                    }

                    boolean antiDiagonalSealed = (!hasEmptyTopRight || !hasEmptyBottomLeft) && (!hasEmptyTopRight || !hasWallBottomLeft) && (!hasWallTopRight || !hasEmptyBottomLeft);
                    // This is reached only when the row, column and main diagonal are sealed, so
                    // the anti-diagonal alone decides.
                    result = !antiDiagonalSealed;
                }
            }
        }

        return result;
    }

    // Checks whether a disc of the player at (i, j) brackets opponent discs in the given direction.
    private boolean hasCaptureLine(int player, int i, int j, int rowIncrement, int columnIncrement)
    {
        boolean result = false;
        int r = i + rowIncrement;
        int c = j + columnIncrement;
        // Steps over consecutive opponent discs (value -player) until it leaves the grid or
        // reaches another value.
        while (((r >= 0) && (r < 8)) && ((c >= 0) && (c < 8)) && (squares[r][c] == -player))
        {
            r += rowIncrement;
            c += columnIncrement;
        }
        if (((r >= 0) && (r <= 7)) && ((c >= 0) && (c <= 7)))
        {
            // This is false when the very first square was not an opponent disc, so a bordering
            // own disc or empty square gives no capture. In the opening layout, player -1 at (3,2)
            // going (0,1) passes the 1 at (3,3) and stops on its own disc at (3,4), so the result
            // is true.
            boolean passedOpponent = (r - rowIncrement != i) || (c - columnIncrement != j);
            return (passedOpponent && (squares[r][c] == player));
        }

        // Reached only when the walk left the grid, which gives false.
        return result;
    }

    private void updateCounts()
    {
        this.player1Count = 0;
        this.player2Count = 0;
        this.emptyCount = 0;
        this.player1FrontierCount = 0;
        this.player2FrontierCount = 0;
        this.player2SafeCount = 0;
        this.player1SafeCount = 0;

        // Full passes repeat until one pass marks nothing new. A newly stable disc stops counting
        // as a wall for its same-coloured neighbours and can seal their lines in turn. Each pass
        // either marks at least one of the 64 squares or ends the loop, so there are at most 65
        // passes.
        boolean hasChanged = true;
        while (hasChanged)
        {
            hasChanged = false;
            for (int r = 0; r < 8; r++)
            {
                for (int c = 0; c < 8; c++)
                {
                    if ((squares[r][c] != 0) && !stable[r][c] && !canBeFlipped(r, c))
                    {
                        stable[r][c] = true;
                        hasChanged = true;
                    }
                }
            }
        }
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                // A disc is on the frontier when any of its up to eight in-grid neighbours is
                // empty; empty squares are never frontier.
                boolean hasEmptyNeighbor = false;
                if (squares[r][c] != 0)
                {
                    for (int rl = -1; rl <= 1; rl++)
                    {
                        for (int cl = -1; cl <= 1; cl++)
                        {
                            if ((rl == 0) && (cl == 0))
                            {
                                continue;
                            }
                            if (((r + rl >= 0) && (r + rl < 8)) && ((c + cl >= 0) && (c + cl < 8)) && (squares[r + rl][c + cl] == 0))
                            {
                                hasEmptyNeighbor = true;
                            }
                        }
                    }
                }

                // -1 discs feed the player 1 counts and 1 discs the player 2 counts; every other
                // value is counted as empty.
                if (squares[r][c] == -1)
                {
                    this.player1Count++;
                    if (hasEmptyNeighbor)
                    {
                        this.player1FrontierCount++;
                    }
                    if (stable[r][c])
                    {
                        this.player1SafeCount++;
                    }
                }
                else if (squares[r][c] == 1)
                {
                    this.player2Count++;
                    if (hasEmptyNeighbor)
                    {
                        this.player2FrontierCount++;
                    }
                    if (stable[r][c])
                    {
                        this.player2SafeCount++;
                    }
                }
                else
                {
                    this.emptyCount++;
                }
            }
        }
    }

    public void copy(Board board)
    {
        // A null source leaves this board unchanged. Otherwise values are copied square by square,
        // so the two boards keep separate arrays.
        if (board != null)
        {
            for (int r = 0; r < 8; r++)
            {
                for (int c = 0; c < 8; c++)
                {
                    squares[r][c] = board.squares[r][c];
                    stable[r][c] = board.stable[r][c];
                }
            }
            player1Count = board.player1Count;
            player2Count = board.player2Count;
            emptyCount = board.emptyCount;
            player1FrontierCount = board.player1FrontierCount;
            player2FrontierCount = board.player2FrontierCount;
            player1SafeCount = board.player1SafeCount;
            player2SafeCount = board.player2SafeCount;
        }
    }

    /**
     * Reads exactly what serialize(ObjectOutputStream) writes: 64 int/boolean pairs row by row,
     * then five counts in the same order. Change both together. The frontier counts are not
     * stored, so the counts are worked out again from the squares.
     */
    public void deserialize(ObjectInputStream objectInputStream) throws IOException
    {
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                squares[r][c] = objectInputStream.readInt();
                stable[r][c] = objectInputStream.readBoolean();
            }
        }
        player1Count = objectInputStream.readInt();
        player2Count = objectInputStream.readInt();
        emptyCount = objectInputStream.readInt();
        player1SafeCount = objectInputStream.readInt();
        player2SafeCount = objectInputStream.readInt();
        updateCounts();
    }

    /**
     * Every value, stable included, is a 4-byte int, and only 1 means stable. The block is 64 × 8
     * = 512 bytes of squares plus 5 × 4 = 20 bytes of counts, 532 bytes from index. Null bytes
     * leaves the board unchanged. As above, the counts are then worked out from the squares.
     */
    public void deserialize(byte[] bytes, int index)
    {
        if (bytes != null)
        {
            for (int r = 0, c = 0, stableValue; r < 8; )
            {
                for (c = 0; c < 8; c++)
                {
                    squares[r][c] = ByteMessageCodec.readBytesToInt(bytes, index);
                    index += 4;

                    stableValue = ByteMessageCodec.readBytesToInt(bytes, index);
                    stable[r][c] = (stableValue == 1);
                    index += 4;
                }
                r++;
            }

            player1Count = ByteMessageCodec.readBytesToInt(bytes, index);
            index += 4;

            player2Count = ByteMessageCodec.readBytesToInt(bytes, index);
            index += 4;

            emptyCount = ByteMessageCodec.readBytesToInt(bytes, index);
            index += 4;

            player1SafeCount = ByteMessageCodec.readBytesToInt(bytes, index);
            index += 4;

            player2SafeCount = ByteMessageCodec.readBytesToInt(bytes, index);
            updateCounts();
        }
    }

    public int getEmptyCount()
    {
        return emptyCount;
    }

    public int getPlayer1Count()
    {
        return player1Count;
    }

    public int getPlayer1FrontierCount()
    {
        return player1FrontierCount;
    }

    public int getPlayer1SafeCount()
    {
        return player1SafeCount;
    }

    public int getPlayer2Count()
    {
        return player2Count;
    }

    public int getPlayer2FrontierCount()
    {
        return player2FrontierCount;
    }

    public int getPlayer2SafeCount()
    {
        return player2SafeCount;
    }

    public int getSquareType(int row, int column)
    {
        // There is no bounds check: a row or column outside 0..7 throws
        // ArrayIndexOutOfBoundsException.
        return squares[row][column];
    }

    public int getValidMoveCount(int player)
    {
        int count = 0;
        // Calls isValidMove on all 64 squares; occupied squares return false at once.
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                if (isValidMove(player, r, c))
                {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean hasAnyValidMove(int player)
    {
        boolean result = false;
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                if (isValidMove(player, r, c))
                {
                    result = true;
                    // The break leaves only the inner loop, so later rows are still scanned.
                    // result is only ever set to true, so it stays true.
                    break;
                }
            }
        }

        return result;
    }

    public void init()
    {
        clearBoard();
        // Unlike setForNewGame, this skips updateCounts, so emptyCount stays 0 even though all 64
        // squares are empty.
        player1Count = 0;
        player2Count = 0;
        emptyCount = 0;
        player1FrontierCount = 0;
        player2FrontierCount = 0;
        player2SafeCount = 0;
        player1SafeCount = 0;
    }

    public boolean isNewGame()
    {
        // True only when both stored counts are 2 and the four centre squares hold exactly the
        // values setForNewGame places.
        return (player1Count == 2) && (player2Count == 2) && (squares[3][3] == 1) && (squares[3][4] == -1) && (squares[4][3] == -1) && (squares[4][4] == 1);
    }

    public boolean isValidMove(int player, int i, int j)
    {
        boolean result = false;
        // Only empty squares can be moves. The labelled block is left at the first capturing
        // direction, so at most eight directions are tried. In the opening, player -1 at (3,2)
        // succeeds on direction (0,1).
        if (squares[i][j] == 0)
        {
            End:
            {
                for (int ib = -1; ib <= 1; ib++)
                {
                    for (int jb = -1; jb <= 1; jb++)
                    {
                        if ((ib == 0) && (jb == 0))
                        {
                            continue;
                        }
                        result = hasCaptureLine(player, i, j, ib, jb);
                        if (result)
                        {
                            break End;
                        }
                    }
                }
            }
        }

        return result;
    }

    public void makeMove(int player, int row, int column)
    {
        // The square is set without validation. An unchecked move still places the disc, and discs
        // flip only along lines that capture.
        squares[row][column] = player;
        for (int rowIncrement = -1; rowIncrement <= 1; rowIncrement++)
        {
            for (int columnIncrement = -1; columnIncrement <= 1; columnIncrement++)
            {
                if ((rowIncrement == 0) && (columnIncrement == 0))
                {
                    continue;
                }
                if (hasCaptureLine(player, row, column, rowIncrement, columnIncrement))
                {
                    int r = row + rowIncrement;
                    int c = column + columnIncrement;
                    // This cannot leave the grid: hasCaptureLine returned true only because an own
                    // disc ends this run of opponent discs.
                    while (squares[r][c] == -player)
                    {
                        squares[r][c] = player;
                        r += rowIncrement;
                        c += columnIncrement;
                    }
                }
            }
        }
        // Recounts after all flips are done, including the stable pass.
        updateCounts();
    }

    public void serialize(ObjectOutputStream objectOutputStream) throws IOException
    {
        for (int r = 0; r < 8; r++)
        {
            for (int c = 0; c < 8; c++)
            {
                // Written in the order deserialize(ObjectInputStream) reads; the two frontier
                // counts are not written.
                objectOutputStream.writeInt(squares[r][c]);
                objectOutputStream.writeBoolean(stable[r][c]);
            }
        }
        objectOutputStream.writeInt(player1Count);
        objectOutputStream.writeInt(player2Count);
        objectOutputStream.writeInt(emptyCount);
        objectOutputStream.writeInt(player1SafeCount);
        objectOutputStream.writeInt(player2SafeCount);
    }

    public void serialize(byte[] bytes, int index)
    {
        // bytes must have room for 532 bytes from index; null writes nothing.
        if (bytes != null)
        {
            for (int r = 0, c = 0, stableValue; r < 8; )
            {
                for (c = 0; c < 8; c++)
                {
                    // writeIntToBytes returns the next index, which each call passes on to the
                    // following one.
                    index = ByteMessageCodec.writeIntToBytes(bytes, index, squares[r][c]);

                    stableValue = (stable[r][c]) ? 1 : 0;
                    index = ByteMessageCodec.writeIntToBytes(bytes, index, stableValue);
                }
                r++;
            }

            index = ByteMessageCodec.writeIntToBytes(bytes, index, player1Count);

            index = ByteMessageCodec.writeIntToBytes(bytes, index, player2Count);

            index = ByteMessageCodec.writeIntToBytes(bytes, index, emptyCount);

            index = ByteMessageCodec.writeIntToBytes(bytes, index, player1SafeCount);

            // The index after the last count is not returned to the caller.
            index = ByteMessageCodec.writeIntToBytes(bytes, index, player2SafeCount);

        }
    }

    public void setForNewGame()
    {
        clearBoard();
        // The centre layout puts 1 at (3,3) and (4,4) and -1 at (3,4) and (4,3), which is what
        // isNewGame checks for.
        squares[3][3] = 1;
        squares[3][4] = -1;
        squares[4][3] = -1;
        squares[4][4] = 1;
        // After this each side has 2 discs, 2 frontier discs and 0 stable discs, and emptyCount is
        // 60.
        updateCounts();
    }
}
