package oracle.help.web.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.help.library.LibraryException;
import oracle.help.web.data.BrandingBean;
import oracle.help.web.data.ContentLocationBean;
import oracle.help.web.data.LibraryBean;
import oracle.help.web.navigator.DefaultNavigatorManager;
import oracle.help.web.navigator.NavigatorManager;

/**
 * Contains all per locale configuration data. Not all the configuration data
 * is modifiable; any actual loading of data is deferred to the runtime (e.g.
 * the library is loaded into memory when the configuration is first
 * requested from the {@link GlobalConfiguration}, but some portions 
 * of Navigator are loaded dynamically during the runtime.
 * 
 */
public final class PerLocaleConfiguration
{
    private List _perLocaleInfos = new LinkedList();
    private List _bookInfos = new LinkedList();

    // Data maintained by this PerLocaleConfiguration
    private final Locale _locale;
    private       Map    _navAliases;

    private final GlobalConfiguration _gc;

    // Data that is actually loaded into the vm.
    // These data structures are technically thread-safe: LibraryBean,
    // HashMap, and NavigatorManager are all used for reference retrieval.
    // In particular, LibraryBean contains Book instances from the Bali
    // Library - these books are really immutable (aside from caching, which 
    // is also thread safe).
    private NavigatorManager _navManager;
    private LibraryBean _libraryBean;
    private Map _idToContentLocations;
    private boolean _loadedIntoMemory = false;
    private int _locationUniqueId = 0;

    public PerLocaleConfiguration( GlobalConfiguration gc, LocaleInfo locale )
    {
        _gc = gc;
        _locale = locale.getLocale();
    }

    public LibraryBean getLibrary()
    {
        return this._libraryBean;
    }

    public NavigatorManager getNavigatorManager()
    {
        return this._navManager;
    }

    public Locale getLocale()
    {
        return this._locale;
    }

    public Collection getContentLocations()
    {
        return this._idToContentLocations.values();
    }

    public ContentLocationBean getContentLocation( String id )
    {
        return (ContentLocationBean) this._idToContentLocations.get( id );
    }

    public BrandingBean getBrandings()
    {
        return _gc.getBrandings( getLocale() );
    }

    public GlobalConfiguration getGlobalConfiguration()
    {
        return this._gc;
    }

    /**
     * If applicable, loads the library and navigator from the deploy-time
     * data into memory.
     */
    public void load()
    {
        // Calling load again is a no-op until unload resets the flag.
        if( _loadedIntoMemory ) return;

        // Get the perloc data.
        Iterator it = _perLocaleInfos.iterator();
        LibraryBean libraryBean = new LibraryBean();
        _idToContentLocations = new HashMap();
        while( it.hasNext() )
        {
            PerLocaleInfo pli = (PerLocaleInfo) it.next();

            // Add this PerLocaleInfo's contents to the library and content
            // location data structures, making ids unique where they
            // collide with ones already added.
            Map booksIdToBooks = libraryBean.getBook();
            Iterator bookInfosIterator = pli.getBookInfos().iterator();
            while( bookInfosIterator.hasNext() )
            {
                try
                {
                    BookInfo bookInfo = (BookInfo) bookInfosIterator.next();
                    // A colliding id gets a counter value appended, for example "book" becomes
                    // "book3". The counter is shared with content location ids and is never reset,
                    // so ids differ across reloads.
                    while( booksIdToBooks.containsKey( bookInfo.getId() ) )
                    {
                        bookInfo.setId( bookInfo.getId() +
                                ( _locationUniqueId++ ) );
                    }
                    // getBook here is where lazy book infos first create their book.
                    libraryBean.addBook( bookInfo.getId(), bookInfo.getBook() );
                    // Book infos are remembered so that unload can reset the lazy ones.
                    _bookInfos.add(bookInfo);
                }
                catch( LibraryException le )
                {
                    // Very unlikely error.
                    getGlobalConfiguration().getLogger().
                    errorUnexpectedException( le );
                }
            }
            // Make this library bean live.
            this._libraryBean = libraryBean;

            Iterator contentLocationsIt =
                pli.getContentLocations().iterator();
            while( contentLocationsIt.hasNext() )
            {
                ContentLocationBean clib =
                    (ContentLocationBean) contentLocationsIt.next();
                String location_id = clib.getId();

                // Content location ids are made unique across all merged infos in the same way as
                // book ids.
                while( _idToContentLocations.containsKey( location_id ) )
                {
                    location_id = location_id + ( _locationUniqueId++ );
                }
                clib.setId( location_id );
                _idToContentLocations.put( clib.getId(), clib );
            }
        }

        // Set up the navigator
        _navManager = createNavigatorManager();
        // The navigator is given the aliases from the most recent initialize call; before
        // initialize they are null.
        _navManager.init( this, _navAliases );

        _loadedIntoMemory = true;
    }


    /**
     * If applicable, clears any loaded library and navigator data currently
     * stored in memory.
     */
    public void unload()
    {
        if( !_loadedIntoMemory ) return;

        // Lazy books are reset so that their Book objects can be released; _bookInfos is cleared,
        // since a reload adds the same infos to it again.
        Iterator it = _bookInfos.iterator();
        while( it.hasNext() )
        {
            Object bookInfo = it.next();
            if ( bookInfo instanceof LazyBookInfo )
                ((LazyBookInfo) bookInfo).reset();
        }
        _bookInfos.clear();

        this._navManager = null;
        this._libraryBean = null;
        this._idToContentLocations = null;

        _loadedIntoMemory = false;
    }

    // Called by the GC to initialize this PerLocConfig for use.
    protected void initialize( Map navAliases )
    {
        this._navAliases = navAliases;
    }

    protected void mergeInfo( PerLocaleInfo pli )
    {
        // Infos merged after load only take effect after an unload and a reload.
        _perLocaleInfos.add( pli );
    }

    protected NavigatorManager createNavigatorManager()
    {
        return new DefaultNavigatorManager();
    }

    private void _checkLoadedInMemory()
    {
        if( _loadedIntoMemory ) return;

        throw new IllegalStateException(
                "PerLocaleConfiguration cannot be used in unloaded state." );
    }
}
