/*
 * Builds and draws a framed results table over the play screen. setup picks a background glyph and
 * column width from game.gameMode and the view, reads the pet's current entry (collecting per-slot
 * bests through loadStats in the stats view), sizes and positions frame around that glyph, and
 * syncs the game's scroll flags. paint draws the bordered frame and the row numbers, then hands
 * the table body to one helper per mode; every helper places text from left, top, columnWidth and
 * rowHeight. confirm records the chosen action and re-syncs scrolling, and formatTime turns
 * minute, second and millisecond parts into display text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out and paints the result table for game.gameMode 0..3. viewMode 1 shows the per-slot stats
 * built by loadStats; viewMode 2 (and every view in mode 1) shows scrolled rows of the current
 * record. setup must run before paint or confirm, since it creates frame, renderer and the record
 * fields they read.
 */
public final class ResultPanel
{
	private Game game;
	private Image image;
	private Sprite[] sprites;
	/**
	 * Model loaded once; its glyph iconIndex is the table background that frame is sized around,
	 * and glyph 6 is the row marker.
	 */
	private GameCanvas renderer;
	/**
	 * The pet entry read in setup; scoreRecord and summary are this same object cast by mode, and
	 * setup assigns only the one that matches game.gameMode.
	 */
	private Record current;
	private ScoreRecord scoreRecord;
	private TimeRecord summary;
	/**
	 * Panel rectangle built in setup; paint draws borders reaching up to 8 pixels outside it.
	 */
	private Rect frame;
	/**
	 * Horizontal step between table columns, set per mode in setup: 36 for modes 0 and 1, 72 for
	 * mode 2, 31 for mode 3.
	 */
	private int	columnWidth;
	private int	rowHeight;
	private int	margin;
	/**
	 * left and top are the corner where the background glyph is drawn; every paint helper offsets
	 * its text from them.
	 */
	private int	left;
	private int	top;
	/**
	 * Glyph index of the table background; it also drives the frame size in setup.
	 */
	private byte iconIndex;
	/**
	 * Holds the four int[3] columns built by loadStats; firstValues through totals are the same
	 * arrays taken out of it in setup.
	 */
	private ObjectList statsTable;
	private int[] firstValues;
	private int[] secondValues;
	private int[] thirdValues;
	private int[] totals;
	/**
	 * Index of the first table row shown; copied from game.scrollPos in setup and confirm, and
	 * added to every row index the helpers read.
	 */
	private int scrollOffset;
	/**
	 * Total elapsed time from game.splitTime as minutes, seconds and millis; read only by
	 * paintSummary.
	 */
	private int[] timeParts;
	private int viewMode;
	/**
	 * Caption drawn above the table; trimmed in setup to fit the frame width.
	 */
	private String title;
	private Sprite[] fonts;

	public ResultPanel( Game game )
	{
		this.game = game;
	}

    /**
     * Fonts, image, sprites and renderer are loaded only while still null, so repeated calls reuse
     * them; frame and title are rebuilt on each call.
     */
    public final void setup( int viewMode, Pet[] pets, int index )
    {
        this.viewMode = viewMode;
        scrollOffset = 0;
        timeParts = null;
		int i;

		if ( frame != null )
			frame = null;

		if( fonts == null )
			fonts = FrameLoader.loadFrames( 1028 );
        if ( image == null )
            image = FrameLoader.loadImage( 2055 );

		game.fontHeight = game.measureFontHeight( fonts );
		// Seven visible rows; the scroll limits below and every paint loop use this count.
		game.rowCount = 7;

        switch ( game.gameMode )
        {
			case 0:
				// Stats view: loadStats fills statsTable, and the four columns are kept as
				// separate fields for paintLabels.
				if ( viewMode == 1 )
				{
					loadStats( pets[index], game.gameMode );
					firstValues = ( int[] ) statsTable.get( 0 );
					secondValues = ( int[] ) statsTable.get( 1 );
					thirdValues = ( int[] ) statsTable.get( 2 );
					totals = ( int[] ) statsTable.get( 3 );
					iconIndex = 0;
				}
				else
				{
					iconIndex = 3;
				}
				columnWidth = 36;
				break;

			case 1:
				if( viewMode == 1 )
				{
					// Mode 1 view 1 drops the top entry, loads the slot for game.selectedCourse
					// and sets game.level to its saved resume hole, which paint uses for the row
					// marker.
					pets[index].popEntry();
					pets[index].loadSlot( game.gameMode, game.selectedCourse );
					game.level = pets[index].resumeHoles[game.selectedCourse];
				}
				iconIndex = 1;
				columnWidth = 36;
				break;

            case 2:
				if ( viewMode == 1 )
				{
                    loadStats( pets[index], game.gameMode );
                    firstValues = ( int[] )statsTable.get( 0 );
                    secondValues = ( int[] )statsTable.get( 1 );
                    thirdValues = ( int[] )statsTable.get( 2 );
					totals = ( int[] ) statsTable.get( 3 );
                    iconIndex = 2;
                }
				else
				{
                    iconIndex = 5;
                }
				columnWidth = 72;
                break;

            case 3:
                iconIndex = 4;
                columnWidth = 31;
                break;
        }
        // Read after the switch, so in view 1 this is whatever entry the popEntry, loadSlot or
        // loadStats calls above leave current.
        current = pets[index].currentEntry();

        // The entry's type follows game.gameMode: a ScoreRecord for every mode except 2, which
        // holds a TimeRecord. Any other type throws ClassCastException here.
        if ( game.gameMode != 2 )
        {
            scoreRecord = ( ScoreRecord )current;

			// A total or sum still at the 100 "no value" mark sends the record through
			// updateTotals before it is shown.
			if ( scoreRecord != null &&
				 ( scoreRecord.parTotal == 100 || scoreRecord.strokeTotal == 100 ) )
				pets[index].updateTotals( scoreRecord );
        }
        else
        {
            summary = ( TimeRecord )current;
            if( summary != null )
            {
				long elapsed = 0;
				// A level above 8 adds the second stored time (index 1) to the first;
				// otherwise only index 0 counts.
				if ( game.level > 8 )
	                elapsed = game.combineTime( ( byte )game.cardMinutes[1], ( byte )game.cardSeconds[1], ( short )game.cardMillis[1] );

                elapsed += game.combineTime( ( byte )game.cardMinutes[0], ( byte )game.cardSeconds[0], ( short )game.cardMillis[0] );

                if( timeParts == null )
                    timeParts = new int[3];

				timeParts = game.splitTime( elapsed );
            }
        }
        game.canScrollDown = false;
        game.canScrollUp = false;

        // Scroll limits matter only where rows are listed: view 2, or any view in mode 1.
        if( current != null && ( viewMode != 1 || game.gameMode == 1 ) )
        {
            game.setPhase( 0 );
            scrollOffset = game.scrollPos;

			if ( ( game.gameMode == 2 || game.gameMode == 3 ) )
			{
				// With rowCount fixed at 7 this range is scrollPos 3..8. It is snapped to 9 unless
				// mode 3 runs with holeSelection 2, which keeps the position and allows scrolling up
				// instead.
				if ( game.scrollPos > 9 - game.rowCount && game.scrollPos <= 8 )
				{
					if ( game.gameMode == 3 )
					{
						if ( game.holeSelection != 2 )
						{
							if ( game.scrollPos <= 9 )
								game.scrollPos = 9;
						}
						else
						{
							game.canScrollUp = true;
						}
					}
					else if ( game.scrollPos <= 9 )
					{
						game.scrollPos = 9;
					}
				}

				if ( game.scrollPos == 9 )
				{
					game.canScrollUp = false;
					if ( game.gameMode == 3 && game.holeSelection == 2 )
						game.canScrollUp = true;
				}
			}

            // The first page cannot scroll up.
            if( game.scrollPos == 0 )
                game.canScrollUp = false;

            // Last page check: with totalRows 18 and rowCount 7, scrollPos 11 gives 18 - 11 = 7,
            // so down-scrolling is turned off.
            if( game.totalRows - game.scrollPos == game.rowCount )
                game.canScrollDown = false;

            scrollOffset = game.scrollPos;
        }

        if( sprites == null )
            sprites = FrameLoader.loadFrames( 21505 );
        if ( renderer == null )
            renderer = FrameLoader.loadModel( 21504 );

        renderer.setParts( sprites );

        // rows is the height kept free below the frame: topMargin plus a quarter of it, plus 8,
        // minus 3; topMargin 20 gives 20 + 5 + 8 - 3 = 30.
        int rows = game.topMargin + ( game.topMargin >> 2 );
        rows += 8;
        int padX = 4;
        int padY = 15;
        rows -= 3;

        // Spare room around the glyph; screenHeight 320, rows 30 and glyph height 200 give hSlack
        // 320 - 30 - 200 - 10 = 80, so padY stays 15.
        int hSlack = ( ( game.screenHeight - rows ) - renderer.getGlyph( iconIndex ).getHeight( 0 ) ) - 10 ;
        int wSlack = game.screenWidth - renderer.getGlyph( iconIndex ).getWidth( 0 );

        // Tight screens shrink the padding: hSlack 30 gives padY 15 - 8 = 7, and hSlack below 16
        // makes padY negative; likewise wSlack 6 gives padX 3 - 8 = -5.
        if( hSlack < 38 )
            padY = ( hSlack >> 1 ) - 8;
        if ( wSlack < ( 8 ) )
            padX = ( wSlack >> 1 ) - 8;

        // Negative padY falls back to a frame filling the height above the reserved rows;
        // otherwise the height is glyph height + 2 * padY + 10, e.g. 200 + 30 + 10 = 240.
        if( padY < 0 )
            frame = new Rect( renderer.getGlyph( iconIndex ).getWidth( 0 ) + ( padX << 1 ), game.screenHeight - rows - 8 );
        else
            frame = new Rect( renderer.getGlyph( iconIndex ).getWidth( 0 ) + ( padX << 1 ), renderer.getGlyph( iconIndex ).getHeight( 0 ) + ( padY << 1 ) + 10 );

        // Centre horizontally; width 228 on a 240-pixel screen gives x = 6.
        frame.x = ( game.screenWidth - frame.width ) >> 1;
        int bottom = game.screenHeight - rows;
		// i is the frame's bottom edge when centred and pushed 8 pixels down: height 240 on 320
		// gives 40 + 8 + 240 = 288.
		i = ( ( game.screenHeight - frame.height ) >> 1 ) + 8+frame.height;

        // Clamp the bottom edge to the reserved area; with bottom 290 the 288 stays, so frame.y =
        // 288 - 240 = 48.
        if( i > bottom )
            i -= i - bottom;

        frame.y = i - frame.height;

		System.out.println( (renderer.getGlyph( 4 ).getHeight( 0 )) + "" );
		System.out.println( (frame.height) + "" );

		if ( viewMode == 1 && game.gameMode != 1 )
		{
            // The glyph is centred horizontally in the frame and sits 10 pixels above the frame's
            // bottom, leaving the top gap for the title.
            left = frame.x + ( ( frame.width - renderer.getGlyph( iconIndex ).getWidth( 0 ) ) >> 1 );
            top = frame.y + ( frame.height - renderer.getGlyph( iconIndex ).getHeight( 0 ) - 10 );
        }
        else
        {
            left = frame.x + ( ( frame.width - renderer.getGlyph( iconIndex ).getWidth( 0 ) ) >> 1 );

			// Mode 3 centres the glyph vertically as well.
			if ( game.gameMode == 3 )
				top = frame.y + ( ( frame.height - renderer.getGlyph( iconIndex ).getHeight( 0 ) ) >> 1 );
			else
				top = frame.y + ( frame.height - renderer.getGlyph( iconIndex ).getHeight( 0 ) - 10 );
		}

        // Row pitch for all helpers is the height of sprite 2.
        rowHeight = sprites[2].getHeight( 0 );
        margin = 2;

        // With a profile selected the caption is string 29 followed by its name; with -1 it stays
        // empty.
        if( game.currentProfile != -1 )
			title = game.getString( 29 ) + ": " + game.profiles[game.currentProfile].name;
        else
            title = "";

        // Fonts are set here, before the loop below measures the title.
        game.setFonts( fonts );

        // trim the title until it fits inside the frame
        for( i = game.stringWidth( title ); i > frame.width; i = game.stringWidth( title ) )
            title = title.substring( 0, title.length() - 1 );
    }

    /**
     * Builds four three-slot columns from the pet's saved bests: for mode 0 par total, strokes and
     * medal; for mode 2 minutes, seconds and millis; then the column totals. Any other mode keeps
     * slotCount 0, so the loop runs once, writes nothing and leaves every slot at 100 and every
     * total at 0.
     */
    private void loadStats( Pet pet, int mode )
    {
        int i;
		int k;

        if ( statsTable != null )
        {
            // Each pass releases the item at i, shifts the rest of items down by one and clears
            // the freed last slot.
            for ( i = 0; i < statsTable.count; i++ )
            {
				statsTable.releaseAt( i );
				if ( ( k = statsTable.count - i - 1 ) > 0 )
					System.arraycopy( statsTable.items, i + 1, statsTable.items, i, k );
				statsTable.items[--statsTable.count] = null;
            }
            statsTable = null;
        }
        // Rebuilt on every call, so the table only ever holds the profile passed in last.
        statsTable = new ObjectList( 3, ( byte ) 0 );
        int[] firstColumn = new int[3];
        int[] secondColumn = new int[3];
		int[] thirdColumn = new int[3];
        int[] totalColumn = new int[3];
        // 100 marks a slot with no result; the paint methods draw it as "-". Only the running sums
        // in totalColumn start at 0.
        for( i = 0; i < 3; i++ )
        {
            firstColumn[i] = 100;
            secondColumn[i] = 100;
			thirdColumn[i] = 100;
            totalColumn[i] = 0;
        }

        byte slotCount = 0;

		if ( mode == 0 )
			slotCount = pet.newGameCourse;
		else if ( mode == 2 )
			slotCount = pet.practiceUnlocked;

		// slotCount comes from the profile and the loop runs slotCount + 1 times over three-element
		// arrays, so pet.newGameCourse or pet.practiceUnlocked must be 0..2 or the writes go out of
		// bounds.
		for( byte row = 0; row <= slotCount; row++ )
        {
            pet.popEntry();
			// loadLimits uses game.gameMode, not mode; setup always passes game.gameMode as mode,
			// so they agree there.
			pet.loadLimits( game.gameMode, row );

			if ( mode == 0 )
			{
				// bestStrokes 100 means the slot has no result; it keeps its 100 marks and adds
				// nothing to the totals.
				if ( pet.bestStrokes != 100 )
				{
					firstColumn[row] = pet.bestParTotal;
					secondColumn[row] = pet.bestStrokes;
					thirdColumn[row] = pet.bestCourseMedal;

                    totalColumn[0] += firstColumn[row];
                    totalColumn[1] += secondColumn[row];
                }
            }
			else if ( mode == 2 )
			{
				// A zero time means no result for this slot.
				if ( pet.bestMinutes + pet.bestSeconds + pet.bestMillis > 0L )
				{
					firstColumn[row] = pet.bestMinutes;
					secondColumn[row] = pet.bestSeconds;
					thirdColumn[row] = pet.bestMillis;

					// Carry over-range parts upward: 2500 ms and 58 s become 500 ms and 60 s, then
					// 0 s with one more minute.
					while ( thirdColumn[row] > 999 )
					{
						thirdColumn[row] -= 1000;
						secondColumn[row]++;
					}

					while ( secondColumn[row] > 59 )
					{
						secondColumn[row] -= 60;
						firstColumn[row]++;
					}

					totalColumn[0] += firstColumn[row];
					totalColumn[1] += secondColumn[row];
					totalColumn[2] += thirdColumn[row];
				}
			}
        }

		// The summed columns get the same carries, since three in-range slot values can add past
		// 999 or 59. Mode 0 never adds to totalColumn[2], so it stays 0 there.
		if ( mode == 2 )
		{
			while ( totalColumn[2] > 999 )
			{
				totalColumn[2] -= 1000;
				totalColumn[1]++;
			}

			while ( totalColumn[1] > 59 )
			{
				totalColumn[1] -= 60;
				totalColumn[0]++;
			}
		}

		statsTable.add( firstColumn );
		statsTable.add( secondColumn );
		statsTable.add( thirdColumn );
		statsTable.add( totalColumn );
	}

	public final void paint( Graphics g )
	{
		Rect rect = frame;
		int rows;
		int x;
		int y;
		Frame frame;
		String string;

		// Three nested rectangles at 8, 6 and 4 pixels outside the frame form the border: a frame
		// at x 10 gets white from 2, blue from 4 and yellow from 6, then the frame itself is
		// filled.
		g.setColor( 16777215 );
		Screen.fillRect( g, rect.x - 8, rect.y - 8, rect.width + 16, rect.height + 16 );
        g.setColor( 0x01b9ff );
		Screen.fillRect( g, rect.x - 4 - 2, rect.y - 4 - 2, rect.width + 8 + 4, rect.height + 8 + 4 );
        g.setColor( 0xfcff00 );
		Screen.fillRect( g, rect.x - 4, rect.y - 4, rect.width + 8, rect.height + 8 );
        g.setColor( 0xffd800 );
		Screen.fillRect( g, rect.x, rect.y, rect.width, rect.height );
        renderer.drawGlyph( g, iconIndex, left, top, 0 );
        game.setFonts( fonts );

        // y is the text baseline for the header row, roughly centred in a row of rowHeight; x is
        // the centre of the first column.
        y = top + margin + ( ( rowHeight + game.fontHeight ) >> 1 );
        x = left + ( columnWidth >> 1 );

		// Body rows start one row below the header, or two in mode 2, whose summary keeps its
		// total time and column headers on rows 0 and 1.
		int firstRow = 1;

		if ( game.gameMode == 2 )
			firstRow = 2;

        // Numbers the visible rows for the row views; with scrollOffset 3 the first label is "4",
        // drawn firstRow rows below the header.
        if ( viewMode == 2 || game.gameMode == 1 )
        {
			for ( rows = 0; rows < game.rowCount; rows++ )
			{
                // Row labels are 1-based and follow the scroll position. The one equal to
                // level + 1 gets frame 6 behind it as a marker.
                int v = rows + 1 + scrollOffset;
                string = v + "";

				if ( v == game.level + 1 )
				{
                    frame = renderer.getGlyph( 6 );
					int markerX = left + margin;
					// Centres the marker glyph vertically inside its row.
					int markerY = top + margin+( ( rows + firstRow ) * rowHeight ) + ( ( rowHeight - frame.getHeight( 0 ) ) >> 1 );

                    renderer.drawGlyph( g, 6, markerX + 2, markerY + 3, 0 );
                }

                game.drawString( g, string, x, y + ( ( rows + firstRow ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
            }
        }

        // Modes 0 and 2 switch between the row view and the stats view; mode 1 always uses
        // paintDetails and mode 3 the player grid.
        switch( game.gameMode )
        {
			case 0:
				if ( viewMode == 2 )
				{
					if ( scoreRecord != null )
						paintScores( g, x, y );
				}
				else
				{
					// rows is reused as a vertical offset that centres the font in a row plus 2
					// pixels.
					rows = ( ( rowHeight - game.fontHeight ) >> 1 ) + 2;
					paintLabels( g, x, top + ( margin << 1 ) + rows );
				}
				break;

			case 1:
				if( scoreRecord != null )
					paintDetails( g, x, y );
				break;

			case 2:
				if ( viewMode == 2 )
				{
					if ( summary != null )
						paintSummary( g, x, y );
				}
				else
				{
					rows = ( ( rowHeight - game.fontHeight ) >> 1 ) + 2;
					paintTimes( g, x, top + ( margin << 1 ) + rows );
				}
				break;

			case 3:
			{
				// Mode 3 draws its own header and footer; columns 1 onward hold one player each,
				// names cut to three characters.
				game.drawString( g, game.getString( 128 ), x, y - firstRow, Graphics.BASELINE | Graphics.HCENTER );
				for ( int player = 0; player < GameScreen.playerCount; player++ )
				{
					String playerName = game.players[player].name;
					if( playerName.length() > 3 )
						playerName = playerName.substring( 0, 3 );

					game.drawString( g, playerName, x + ( ( player + 1 ) * columnWidth ), y - firstRow, Graphics.BASELINE | Graphics.HCENTER );
				}

				game.drawString( g, game.getString( 138 ), x, y + firstRow + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
				if( scoreRecord != null )
					paintGrid( g, x, y );
			}
				break;
		}

		// The banner is drawn just under the frame's bottom edge.
		game.drawBanner( g, this.frame.y + this.frame.height, -2 );
	}

	/**
	 * Stats view for mode 0: three slot rows of par total, strokes and medal, then a totals row
	 * with the profile's award.
	 */
	private void paintLabels( Graphics canvas, int centerX, int topY )
	{
		byte icon;
		int x;
		int y;
		// Title is centred vertically in the gap between frame top and glyph top; the shift binds
		// after the subtractions, so frame.y 48, top 78 and fontHeight 12 give 48 + 9 = 57.
		game.drawString( canvas, title, game.screenWidth >> 1, frame.y + ( top - frame.y - game.fontHeight >> 1 ), Graphics.TOP | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 139 ), centerX, topY - margin, Graphics.TOP | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 77 ), centerX + columnWidth, topY - margin, Graphics.TOP | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 140 ), centerX + ( columnWidth << 1 ), topY - margin, Graphics.TOP | Graphics.HCENTER );
        // The image heads the fourth column, centred in it.
        canvas.drawImage( image, ( left + margin ) + ( columnWidth * 3 ) + ( ( columnWidth - image.getWidth() ) >> 1 ), top + margin, Graphics.TOP | Graphics.LEFT );
        // Moves the slot and totals rows 2 pixels above the header offset.
        topY -= 2;
        game.drawString( canvas, game.getString( 138 ), centerX, topY + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );

        for( int i = 1; i <= 3; i++ )
		{
            game.drawString( canvas, i + "", centerX, topY + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );
            // A 100 slot value is drawn as "-".
            if( firstValues[i - 1] == 100 )
                game.drawString( canvas, "-", centerX + columnWidth, topY + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );
            else
                game.drawString( canvas, firstValues[i - 1] + "", centerX + columnWidth, topY + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );

            if( secondValues[i - 1] == 100 )
                game.drawString( canvas, "-", centerX + ( columnWidth << 1 ), topY + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );
            else
                game.drawString( canvas, secondValues[i - 1] + "",centerX + ( columnWidth << 1 ), topY + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );

            if( thirdValues[i - 1] != 100 )
			{
				x = centerX + ( columnWidth * 3 ) - ( game.medalSprites[0].getWidth( 0 ) >> 1 );
				y = topY + ( rowHeight * i );

				// thirdValues holds an index into game.medalSprites, so every value other than 100
				// must be a valid index there.
				game.medalSprites[thirdValues[i - 1]].draw(canvas, x, y, 0);
            }
			else
			{
                game.drawString( canvas, "-", centerX + ( columnWidth * 3 ), topY + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );
            }
        }

        // Totals show only when slot 1 has a strokes result; otherwise both cells get "-".
        if( secondValues[0] == 100 )
		{
            game.drawString( canvas, "-", centerX + columnWidth, topY + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );
            game.drawString( canvas, "-", centerX + ( columnWidth << 1 ), topY + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );
        }
        else
		{
            game.drawString( canvas, totals[0] + "", centerX + columnWidth, topY + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );
            game.drawString( canvas, totals[1] + "", centerX + ( columnWidth << 1 ), topY + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );
        }

        // The award icon uses medalSprites from index 3 on; 100 means no icon and leaves the cell
        // empty.
        if( ( icon = game.profiles[game.currentProfile].award ) != 100 )
		{
			x = centerX + ( columnWidth * 3 ) - ( game.medalSprites[icon + 3].getWidth( 0 ) >> 1 );
			y = topY + ( rowHeight << 2 );

            game.medalSprites[icon + 3].draw( canvas, x, y, 0 );
        }
    }

    /**
     * Stats view for mode 2: three slot rows of best times, then the summed time, each time
     * written with a leading "-".
     */
    private void paintTimes( Graphics gr, int left, int top )
    {
        // Converts the column centre back to the column's left edge; labels sit at left + 4 *
        // margin + columnWidth / 4 and times one column further right.
        left -= columnWidth >> 1;
        game.drawString( gr, title, game.screenWidth >> 1, frame.y + ( ( this.top - frame.y ) - game.fontHeight >> 1 ), Graphics.TOP | Graphics.HCENTER );
        game.drawString( gr, game.getString( 139 ), left + ( margin << 2 ) + ( columnWidth >> 2), top - margin, Graphics.TOP | Graphics.HCENTER );
        game.drawString( gr, game.getString( 143 ), left + columnWidth + ( columnWidth >> 2), top - margin, Graphics.TOP | Graphics.HCENTER );
		game.drawString( gr, game.getString( 138 ), left + ( margin << 2 ) + ( columnWidth >> 2), top + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );

        for( int i = 1; i <= 3; i++ )
		{
            game.drawString( gr, i + "", left + ( margin << 2 ) + ( columnWidth >> 2), top + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );
            if( firstValues[i - 1] == 100 )
            {
				game.drawString(gr, " - ", left + columnWidth + ( columnWidth >> 2 ), top + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER);
            }
			else
			{
				// For slot (1, 5, 42) this draws "-01 : 05 : 042".
				String str = "-" + formatTime( firstValues[i - 1], secondValues[i - 1], thirdValues[i - 1] );
				game.drawString( gr, str, left + columnWidth + ( columnWidth >> 2 ), top + ( rowHeight * i ), Graphics.TOP | Graphics.HCENTER );
            }
        }
        // Slot 1 without a time shows "-" as the total and skips the summed time.
        if( firstValues[0] == 100 )
		{
			game.drawString(gr, "-", left + columnWidth + ( columnWidth >> 2 ), top + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER);
            return;
        }

		String time = "-" + formatTime( totals[0], totals[1], totals[2] );
		game.drawString( gr, time, left + columnWidth + ( columnWidth >> 2 ), top + ( rowHeight << 2 ), Graphics.TOP | Graphics.HCENTER );
    }

	/**
	 * Mode 3 grid: for each visible row and player, reads that player's current entry and shows
	 * the stroke count for hole i + scrollOffset, with the stroke total below the rows; a null
	 * entry leaves the player's column empty.
	 */
	private void paintGrid( Graphics canvas, int centerX, int topY )
	{
		ScoreRecord row;

		for ( int i = 0; i < game.rowCount; i++ )
		{
			for ( int player = 0; player < GameScreen.playerCount; player++ )
			{
				if ( ( row = ( ScoreRecord ) game.players[player].currentEntry() ) != null )
				{
					if ( row.holeStrokes[i + scrollOffset] == 100 )
					{
						game.drawString( canvas, "-", centerX + ( ( player + 1 ) * columnWidth ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
					}
					else
					{
						game.drawString( canvas, row.holeStrokes[i + scrollOffset] + "", centerX + ( ( player + 1 ) * columnWidth ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
					}

					game.drawString( canvas, row.strokeTotal + "", centerX + ( ( player + 1 ) * columnWidth ), topY + 1 + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
				}
			}
		}
	}

	/**
	 * Mode 0 row view: per visible hole the par from game.levelPars and the player's strokes, then
	 * par and stroke totals on row rowCount + 1.
	 */
	private void paintScores( Graphics canvas, int centerX, int topY )
	{
		game.drawString( canvas, title, game.screenWidth >> 1, frame.y + ( ( top - frame.y ) - game.fontHeight >> 1 ), Graphics.TOP | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 128 ), centerX, topY - 1, Graphics.BASELINE | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 77 ), centerX + columnWidth, topY - 1, Graphics.BASELINE | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 140 ), centerX + ( columnWidth << 1 ), topY - 1, Graphics.BASELINE | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 138 ), centerX, ( topY - 1 ) + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );

        for( int i = 0; i < game.rowCount; i++ )
		{
            game.drawString( canvas, game.levelPars[i + scrollOffset] + "", centerX + columnWidth, topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );

            // A hole whose holeOverPar is 100 shows "-"; otherwise its holeStrokes value is drawn.
            if( scoreRecord.holeOverPar[i + scrollOffset] == 100 )
                game.drawString( canvas, "-", centerX + ( columnWidth << 1 ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
            else
                game.drawString( canvas, scoreRecord.holeStrokes[i + scrollOffset] + "", centerX + ( columnWidth << 1 ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
        }

        game.drawString( canvas, scoreRecord.parTotal + "", centerX + columnWidth, ( topY - 1 ) + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
        game.drawString( canvas, scoreRecord.strokeTotal + "", ( centerX + ( columnWidth << 1 ) ) - 1, topY + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
    }

	/**
	 * Mode 1 view: par, strokes and medal per visible hole, then the totals row with the profile's
	 * award icon.
	 */
	private void paintDetails( Graphics canvas, int centerX, int topY )
    {
        game.drawString( canvas, title, game.screenWidth >> 1, frame.y + ( ( top - frame.y ) - game.fontHeight >> 1 ), Graphics.TOP | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 128 ), centerX, topY - 1, Graphics.BASELINE | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 77 ), centerX + columnWidth, topY - 1, Graphics.BASELINE | Graphics.HCENTER );
        game.drawString( canvas, game.getString( 140 ), centerX + ( columnWidth << 1 ), topY - 1, Graphics.BASELINE | Graphics.HCENTER );
        // Same column-four header image as in paintLabels, one pixel further right.
        canvas.drawImage( image, ( left + margin ) + ( columnWidth * 3 ) + ( ( columnWidth - image.getWidth() ) >> 1 ) + 1, top + margin, Graphics.TOP | Graphics.LEFT );
        game.drawString( canvas, game.getString( 138 ), centerX, ( topY + 1 ) + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );

        if( scoreRecord != null )
		{
            for( int i = 0; i < game.rowCount; i++ )
			{
				game.drawString( canvas, game.levelPars[i + scrollOffset] + "", centerX + columnWidth, topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );

				if( scoreRecord.holeStrokes[i + scrollOffset] != 100 )
                    game.drawString( canvas, scoreRecord.holeStrokes[i + scrollOffset] + "", centerX + ( columnWidth << 1 ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
                else
                    game.drawString( canvas, "-", centerX + ( columnWidth << 1 ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );

                // A medal is centred in column four and, measured from top rather than topY,
                // centred vertically in row i + 1 with a 3-pixel nudge down.
                if( scoreRecord.holeMedals[i + scrollOffset] != 100 )
				{
                    int x = centerX + ( columnWidth * 3 ) - ( game.medalSprites[0].getWidth( 0 ) >> 1 );
                    int y = top + margin + ( ( i + 1 ) * rowHeight ) + ( ( rowHeight - game.medalSprites[0].getHeight( 0 ) ) >> 1 ) + 3;
                    game.medalSprites[scoreRecord.holeMedals[i + scrollOffset]].draw( canvas, x, y, 0 );
                }
				else
				{
                    game.drawString( canvas, "-", centerX + ( columnWidth * 3 ), topY + ( ( i + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
                }
            }
			game.drawString( canvas, scoreRecord.parTotal + "", centerX + columnWidth, ( topY + 1 ) + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
			game.drawString( canvas, scoreRecord.strokeTotal + "", centerX + ( columnWidth << 1 ), ( topY + 1 ) + ( ( game.rowCount + 1 ) * rowHeight ), Graphics.BASELINE | Graphics.HCENTER );
			// getAward returns 100 for no icon; any other value picks a sprite from index 3 on, as
			// in paintLabels.
			byte i = game.profiles[game.currentProfile].getAward();
			if( i != 100 )
			{
				int x = centerX + ( columnWidth * 3 ) - ( game.medalSprites[i + 3].getWidth( 0 ) >> 1 );
				// The award icon is centred vertically on the totals baseline, raised 3 pixels.
				int y = topY + ( rowHeight * ( game.rowCount + 1 ) ) - ( game.medalSprites[i + 3].getHeight( 0 ) >> 1 ) - 3;
				game.medalSprites[ i + 3 ].draw( canvas, x, y, 0 );
			}
		}
    }

    /**
     * Mode 2 row view: total elapsed time, one split per visible row, the end time, and either the
     * elapsed or the mark time beneath.
     */
    private void paintSummary( Graphics canvas, int centerX, int topY )
	{
		// Times are drawn left-aligned from half the width of a sample time left of the column
		// centre, so times of equal length start at the same x.
		int halfWidth = game.stringWidth( "44 : 44 : 44" ) >> 1;
		game.drawString( canvas, game.getString( 146 ), centerX, topY - 1, Graphics.BASELINE | Graphics.HCENTER );
		String elapsed = formatTime( timeParts[0], timeParts[1], timeParts[2] );
		game.drawString( canvas, elapsed, centerX + columnWidth - halfWidth, topY - 1, Graphics.BASELINE | Graphics.LEFT );
		// Row 1 holds the column headers; split rows start at row 2, matching firstRow 2 in paint.
		game.drawString( canvas, game.getString( 128 ), centerX, topY + rowHeight, Graphics.BASELINE | Graphics.HCENTER );
		game.drawString( canvas, game.getString( 147 ), centerX + columnWidth, topY + rowHeight, Graphics.BASELINE | Graphics.HCENTER );
		game.drawString( canvas, game.getString( 138 ), centerX, topY + ( rowHeight * ( game.rowCount + 2 ) ), Graphics.BASELINE | Graphics.HCENTER );

		String value;
		// The play screen keeps the front-nine time in elapsed* and the best time in mark*.
		if ( game.level == 8 )
		{
			value = formatTime( summary.elapsedMinutes, summary.elapsedSeconds, summary.elapsedMillis );
			game.drawString( canvas, game.getString( 144 ), centerX, topY + 1 + ( rowHeight * ( game.rowCount + 3 ) ), Graphics.BASELINE | Graphics.HCENTER );
			game.drawString( canvas, value, centerX + columnWidth - halfWidth, topY + 1 + ( rowHeight * ( game.rowCount + 3 ) ), Graphics.BASELINE | Graphics.LEFT );
		}
		else
		{
			value = formatTime( summary.markMinutes, summary.markSeconds, summary.markMillis );
			game.drawString( canvas, game.getString( 145 ), centerX, topY + 1 + ( rowHeight * ( game.rowCount + 3 ) ), Graphics.BASELINE | Graphics.HCENTER );
			game.drawString( canvas, value, centerX + columnWidth - halfWidth, topY + 1 + ( rowHeight * ( game.rowCount + 3 ) ), Graphics.BASELINE | Graphics.LEFT );
		}

		for ( int j = 0; j < game.rowCount; j++ )
		{
			// Rows past lastIndex have no stored time and show " - " instead.
			if ( ( j + scrollOffset ) > this.summary.lastIndex )
			{
				game.drawString( canvas, " - ", centerX + columnWidth, topY + ( rowHeight * ( j + 2 ) ), Graphics.BASELINE | Graphics.HCENTER );
			}
			else
			{
				String text = formatTime( summary.splitMinutes[j + scrollOffset], summary.splitSeconds[j + scrollOffset], summary.splitMillis[j + scrollOffset] );
				game.drawString( canvas, text, centerX + columnWidth - halfWidth, topY + ( rowHeight * ( j + 2 ) ), Graphics.BASELINE | Graphics.LEFT );
			}
		}

		// End time goes on row rowCount + 2, next to the string 138 label drawn above.
		value = formatTime( summary.endMinutes, summary.endSeconds, summary.endMillis );
		game.drawString( canvas, value, centerX + columnWidth - halfWidth, topY + ( rowHeight * ( game.rowCount + 2 ) ), Graphics.BASELINE | Graphics.LEFT );
	}

	/**
	 * Records the player's answer as game.pendingAction and phase, then redoes the scroll limits
	 * and copies scrollPos into scrollOffset.
	 */
	public final void confirm( boolean yes )
    {
        // The stats view ignores the answer outside mode 1.
        if( viewMode == 1 && game.gameMode != 1 )
            return;

        // yes sets action 1 and phase 1; no sets action 9 and phase 2.
        if( yes )
		{
            game.pendingAction = 1;
            game.setPhase( 1 );
        }
        else
		{
            game.pendingAction = 9;
            game.setPhase( 2 );
        }

		if ( game.gameMode == 3 )
		{
			// Same snapping as in setup, but applied whenever holeSelection is not 0 instead of only
			// for scrollPos 3..8.
			if ( game.holeSelection != 0 )
			{
				if ( game.gameMode == 3 )
				{
					if ( game.holeSelection != 2 )
					{
						if ( game.scrollPos <= 9 )
							game.scrollPos = 9;
					}
					else
					{
						game.canScrollUp = true;
					}
				}
				else if ( game.scrollPos <= 9 )
					game.scrollPos = 9;
			}

			if ( game.scrollPos == 9 )
			{
				game.canScrollUp = false;
				if ( game.gameMode == 3 && game.holeSelection == 2 )
					game.canScrollUp = true;
			}
		}

        if( game.scrollPos == 0 )
            game.canScrollUp = false;

        if( game.totalRows - game.scrollPos == game.rowCount )
            game.canScrollDown = false;

        // Keeps the painted rows in step with any scrollPos change made above.
        scrollOffset = game.scrollPos;
    }

    /**
     * A -1 part is left out. Minutes and seconds are padded to two digits and the milliseconds to
     * three; for example (1, 5, 42) gives "01 : 05 : 042".
     */
    public static String formatTime( int minutes, int seconds, int millis )
    {
        String str = "";

        if( minutes != -1 )
            if( minutes <= 9 )
                str = "0" + minutes + " ";
            else
                str = minutes + " ";
        // Seconds always bring their ": " prefix, so with minutes -1 the text starts with it: (-1,
        // 7, 5) gives ": 07 : 005".
        if( seconds != -1 )
        {
            if( seconds <= 9 )
                str += ": 0" + seconds;
            else
                str += ": " + seconds;
        }
        // Values up to 9 get two zeros and up to 99 one zero; larger values are appended as they
        // are.
        if( millis != -1 )
        {
            if( millis <= 9 )
                str += " : 00" + millis;
            else
				if( millis <= 99 )
                    str += " : 0" + millis;
                else
                    str += " : " + millis;
        }
        return str;
    }
}
