package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class SubdirectoryExporter extends ActionBase
{
	public String outputPath;	
	public ArrayList<String> selectedNames;

	public SubdirectoryExporter()
	{
		hasParameters = false;
		actionName = stringTable[2];
		undoable = false;
		actionFlags = 512;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		try
		{
			// project path
			String projectPath = SharedApplicationData.staticsProjectPath();
			
			// get the subdirectory names
			ArrayList<String> subDirNames = Tools_FileSystem.subdirectories( projectPath, false );
			
			Iterator<String> iterator;
			
			// use the selected names instead, when given
			if( selectedNames != null && selectedNames.size() > 0 )
			{
				subDirNames.clear();
				
				iterator = selectedNames.iterator();
				
				while( iterator.hasNext() )
				{
					String subname = (String) iterator.next();

					// names without the first suffix get the second one appended
					if( subname.endsWith( stringTable[0] ) ) subDirNames.add( subname );
					else subDirNames.add( subname+stringTable[1] );
				}
			}
			
			iterator = subDirNames.iterator();
			
			while( iterator.hasNext() )
			{
				// subdirectory name
				String subname = (String) iterator.next();

				System.out.println( stringTable[3]+subname );
				
				String path = projectPath+subname;
				
				if( Tools_FileSystem.exists_path( path ) == true )
				{
					// strip appended text
					if( subname.endsWith( stringTable[1] ) )
					{
						subname = subname.substring( 0, subname.length() - stringTable[1].length() );
					}
					
					RefractionHelper currentRefractionDoc = new RefractionHelper( subname, true );
					RefractionExporter exporter = new RefractionExporter();
					exporter.refraction = currentRefractionDoc;
					exporter.enabled = false;
					exporter.directory = Tools_FileSystem.confirmSubDirectoryExists( outputPath, subname );
					
					exporter.execute( progressMonitor );
				}
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
		
		return true;
	}

	private final static String[] stringTable;
	static
	{
		String[] strings = new String[4];
		int stringIndex = 0;
		String ecstasy = "";
		int ecstasyLength = "".length();
		char ecstasyChunkSize = '\u0006';
		int currentNumber = 89;
		boolean secondPart = false;
		int pos = -1;
		if (ecstasy.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while( true )
		{
			pos++;
			String ecstasyChunk = ecstasy.substring( pos, pos+ecstasyChunkSize );
			strings[stringIndex++] = new String( stringChunkDecode( ecstasyChunk.toCharArray(), currentNumber ) ).intern();
			pos += ecstasyChunkSize;
			if( pos < ecstasyLength )
			{
				// next chunk length is stored before each chunk
				ecstasyChunkSize = ecstasy.charAt( pos );
				continue;
			}
			if( secondPart ) break;
			
			// continue with the second encoded part
			ecstasy = "";
			ecstasyLength = "".length();
			ecstasyChunkSize = '\u001a';
			currentNumber = 96;
			secondPart = true;
			pos = -1;
		}
		stringTable = strings;
	}

	private static char[] stringChunkDecode( char[] ecstasy, int number )
	{
		char[] chars = ecstasy;
		for( int i = 0; i < chars.length; ++i )
		{
			int mask;
			switch( i%7 )
			{
			case 0:
				mask = 32;
				break;
			case 1:
				mask = 98;
				break;
			case 2:
				mask = 71;
				break;
			case 3:
				mask = 77;
				break;
			case 4:
				mask = 9;
				break;
			case 5:
				mask = 40;
				break;
			default:
				mask = 42;
				break;
			}
			chars[i] = (char)(chars[i]^(number^mask));
		}
		return chars;
	}
}
