package com.synoria;

import com.common.jnibean.MPoint;
import com.common.jnibean.SearchCenterAndCity;
import com.common.jnibean.SearchResultItem;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.NavRealTimeInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.bean.SubwayCityItemBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map engine's position for tests (the engine isn't rebuilt: its natives answer default
 * values, and a null position is an answer the real engine never gives). The map keeps the
 * position it was last set to, (0, 0) at first; the car (no GPS fix here) is at (0, 0). In a
 * taxi city (a test sets it) the route's departure and destination are kept as the app sets them.
 * The ortho (satellite) mode is the one last set, off at first.
 */
@Implements(CTopWnd.class)
public class ShadowMapEngine {

    private static float x;
    private static float y;

    @Implementation
    protected static void SetPosition(float shiftLong, float shiftLat) {
        x = shiftLong;
        y = shiftLat;
    }

    @Implementation
    protected static MPoint GetPosition() {
        return new MPoint(x, y);
    }

    /**
     * The corners of the map shown (left top, right bottom): 1000 units off the map position each
     * way, there being no drawn map view; the real engine never answers null.
     */
    @Implementation
    protected static MPoint[] GetMapRect() {
        return new MPoint[] {new MPoint(x - 1000, y + 1000), new MPoint(x + 1000, y - 1000)};
    }

    private static boolean orthoMode;

    @Implementation
    protected static void SetOrthoMode(boolean bOrthoMode) {
        orthoMode = bOrthoMode;
    }

    @Implementation
    protected static boolean GetOrthoMode() {
        return orthoMode;
    }

    @Implementation
    protected static MPoint GetCarPosition() {
        return new MPoint();
    }

    /** A user's boobuz entry: the engine here has no map data, so no position and no name. */
    @Implementation
    protected static SearchResultItem GetBoobuzInfoByUserId(long uid) {
        SearchResultItem user = new SearchResultItem();
        user.m_OrigPoitype = 171;
        return user;
    }

    /** A place's details: the engine here has no map data, so only the point and type asked about. */
    @Implementation
    protected static POIDetailInfoBean GetPoiDetailById(long id, float x, float y, long tripId, int type, long onlineId, long nextId) {
        POIDetailInfoBean detail = new POIDetailInfoBean();
        detail.m_fx = x;
        detail.m_fy = y;
        detail.m_nOrigPoiType = type;
        return detail;
    }

    /** The street point at a point of the view: with no map data and no view drawn, the map's position, unnamed. */
    @Implementation
    protected static SearchResultItem[] SelectMapStreetPoint(int screenX, int screenY, boolean forLongClick) {
        SearchResultItem point = new SearchResultItem();
        point.m_fx = x;
        point.m_fy = y;
        return new SearchResultItem[]{point};
    }

    /** The engine's reordering of the photos in a place's JSON: here the JSON stays as it came. */
    @Implementation
    protected static byte[] RevertPhotoSequence(String sequence) {
        return sequence == null ? null : sequence.getBytes();
    }

    /** The figures of a drive: no GPS fix here, and no speed limit known for the road (-1). */
    @Implementation
    protected static NavRealTimeInfoBean GetNavRealTimeInfo() {
        NavRealTimeInfoBean info = new NavRealTimeInfoBean();
        info.setbGPSValid(false);
        info.setnSpeedLimit(-1);
        return info;
    }

    /** The guidance of a drive: no route calculated here (no map data), so no remaining distance or time (-1). */
    @Implementation
    protected static GuidanceInfoBean GetGuidanceInfo() {
        GuidanceInfoBean info = new GuidanceInfoBean();
        info.nRemainDis = -1;
        info.nRemainTime = -1;
        return info;
    }

    /** The road book of the path: the engine here has no map data, so the path has no entries. */
    @Implementation
    protected static RoadbookInfoBean[] GetRoadbookInfo() {
        return new RoadbookInfoBean[0];
    }

    /** The place types of a category: the engine here has no map data, so none in any category. */
    @Implementation
    protected static int[] GetPoiTypesByCategory(int category) {
        return new int[0];
    }

    /** The place types of a category as list rows: none here either (no map data). */
    @Implementation
    protected static SearchResultItem[] ListPoiTypeByCategory(int category, boolean isOnlyShowSelected) {
        return new SearchResultItem[0];
    }

    /** The cities with a subway map: the engine here has no map data, so none. */
    @Implementation
    protected static SubwayCityItemBean[] GetSubwayCities() {
        return new SubwayCityItemBean[0];
    }

    /** The place at a point: the engine here has no map data, so no named place or city. */
    @Implementation
    protected static SearchCenterAndCity GetSearchCenterAndCity(float x, float y) {
        return new SearchCenterAndCity();
    }

    /** The search center's name: no named place here either (no map data). */
    @Implementation
    protected static String GetSearchCenterName() {
        return "";
    }

    /**
     * A test sets it for a map with the data of a city with taxis: routes can be planned and the
     * taxi is offered. Without it (no map data) neither is.
     */
    public static boolean taxiCity;
    /** The route's departure (0) and destination (1) as the app set them, null when unset. */
    private static final MPoint[] routePoints = new MPoint[2];
    private static final String[] routeNames = new String[2];
    /** The destination of the last route the app asked the engine for (it finds none), null when none. */
    public static MPoint routeTo;

    /** Forgets the taxi city, the route and the ortho mode (the test runner keeps static state for the next test). */
    public static void reset() {
        taxiCity = false;
        orthoMode = false;
        routeTo = null;
        ClearRoutePlanPath();
    }

    @Implementation
    protected static boolean CalculatePath(float mecatX, float mecatY, long poiId, int ptType) {
        routeTo = new MPoint(mecatX, mecatY);
        return false;
    }

    @Implementation
    protected static boolean IsPathCalcSupported(float x, float y) {
        return taxiCity;
    }

    @Implementation
    protected static boolean IsTaxiAvailable() {
        return taxiCity;
    }

    /** The point picked for a row of the route panel: 0 the departure, 1 the destination. */
    @Implementation
    protected static boolean ProcessClickForRoutePlan(int row, float x, float y, long poiId, String name) {
        if (row < 0 || row > 1) {
            return false;
        }
        routePoints[row] = new MPoint(x, y);
        routeNames[row] = name;
        return true;
    }

    @Implementation
    protected static void ClearRoutePlanPath() {
        routePoints[0] = routePoints[1] = null;
        routeNames[0] = routeNames[1] = null;
    }

    @Implementation
    protected static boolean IsDepartureSet() {
        return routePoints[0] != null;
    }

    @Implementation
    protected static boolean IsDepDestSet() {
        return routePoints[0] != null && routePoints[1] != null;
    }

    @Implementation
    protected static MPoint GetDeparturePt() {
        return routePoints[0];
    }

    @Implementation
    protected static MPoint GetDestinationPt() {
        return routePoints[1];
    }

    /** The route's points in order, as for the taxi. */
    @Implementation
    protected static String[] GetRoutePlanList() {
        return GetTaxiRoutePlanList();
    }

    /** The taxi route's points in order; their engine strings are their plain names here. */
    @Implementation
    protected static String[] GetTaxiRoutePlanList() {
        if (routePoints[0] == null) {
            return null;
        }
        return routePoints[1] == null ? new String[]{routeNames[0]} : new String[]{routeNames[0], routeNames[1]};
    }

    /** The address in an engine string: the plain name it is here. */
    @Implementation
    protected static String GetAddressFromDBstr(String dbString) {
        return dbString;
    }
}
