/*
 * Client-side gateway to the remote travel service: each public method turns its arguments into
 * one HTTP call and hands back the parsed reply. Every method follows the same fixed sequence. It
 * builds a request object from the arguments, wraps it in a POST or GET connector, and reads the
 * response stream. It then feeds that stream to a parser that yields a list, an int, or nothing
 * used. The class keeps no fields, so calls share no state and need no particular order; session
 * ids come in from the caller on every call and are never stored here.
 */
package com.melmezo.travel.service;

import com.melmezo.travel.service.entity.AppEntity;
import com.melmezo.travel.service.entity.CommentEntity;
import com.melmezo.travel.service.entity.CommonResponseEntity;
import com.melmezo.travel.service.entity.LoginEntity;
import com.melmezo.travel.service.entity.MsgEntity;
import com.melmezo.travel.service.entity.NotifyEntity;
import com.melmezo.travel.service.entity.PhotoEntity;
import com.melmezo.travel.service.entity.PlaceEntity;
import com.melmezo.travel.service.entity.RecordEntity;
import com.melmezo.travel.service.entity.SubPlaceEntity;
import com.melmezo.travel.service.entity.TrackEntity;
import com.melmezo.travel.service.entity.TrackPhotoEntity;
import com.melmezo.travel.service.entity.TravelEntity;
import com.melmezo.travel.service.entity.UserEntity;
import com.melmezo.travel.service.entity.VersionEntity;
import com.melmezo.travel.service.entity.ZansUserEntity;
import com.melmezo.travel.service.exception.ErrorCode;
import com.melmezo.travel.service.exception.ServiceException;
import com.melmezo.travel.service.net.BaseHttpGetConnector;
import com.melmezo.travel.service.net.BaseHttpPostConnector;
import com.melmezo.travel.service.net.HttpGetConnector;
import com.melmezo.travel.service.net.HttpPostConnector;
import com.melmezo.travel.service.parser.AddTrackParser;
import com.melmezo.travel.service.parser.AddTrackPhotoParser;
import com.melmezo.travel.service.parser.AddTravelParser;
import com.melmezo.travel.service.parser.CellFriendParser;
import com.melmezo.travel.service.parser.CheckMsgParser;
import com.melmezo.travel.service.parser.CommentParser;
import com.melmezo.travel.service.parser.CommentsParser;
import com.melmezo.travel.service.parser.CommonCountParser;
import com.melmezo.travel.service.parser.CommonParser;
import com.melmezo.travel.service.parser.DefaultBgParser;
import com.melmezo.travel.service.parser.EditTrackParser;
import com.melmezo.travel.service.parser.FansParser;
import com.melmezo.travel.service.parser.FollowsParser;
import com.melmezo.travel.service.parser.LoginParser;
import com.melmezo.travel.service.parser.MsgParser;
import com.melmezo.travel.service.parser.NeighborsParser;
import com.melmezo.travel.service.parser.NotifyParser;
import com.melmezo.travel.service.parser.PhotosParser;
import com.melmezo.travel.service.parser.PlacesParser;
import com.melmezo.travel.service.parser.RecommendAppParser;
import com.melmezo.travel.service.parser.RecordsParser;
import com.melmezo.travel.service.parser.SearchParser;
import com.melmezo.travel.service.parser.SiteFriendParser;
import com.melmezo.travel.service.parser.SubPlacesParser;
import com.melmezo.travel.service.parser.TracksParser;
import com.melmezo.travel.service.parser.TravelParser;
import com.melmezo.travel.service.parser.TravelsParser;
import com.melmezo.travel.service.parser.UserFaceParser;
import com.melmezo.travel.service.parser.UserInfoParser;
import com.melmezo.travel.service.parser.VersionParser;
import com.melmezo.travel.service.parser.ZanParser;
import com.melmezo.travel.service.parser.ZansParser;
import com.melmezo.travel.service.request.AddMsgRequest;
import com.melmezo.travel.service.request.AddRecordRequest;
import com.melmezo.travel.service.request.AddTrackPhotoRequest;
import com.melmezo.travel.service.request.AddTrackRequest;
import com.melmezo.travel.service.request.AddTravelRequest;
import com.melmezo.travel.service.request.BaseGetRequest;
import com.melmezo.travel.service.request.BasePostRequest;
import com.melmezo.travel.service.request.CellFriendRequest;
import com.melmezo.travel.service.request.CheckMailRequest;
import com.melmezo.travel.service.request.CheckMsgRequest;
import com.melmezo.travel.service.request.CheckUpdateRequest;
import com.melmezo.travel.service.request.CommentRequest;
import com.melmezo.travel.service.request.CommentsRequest;
import com.melmezo.travel.service.request.CommonRequest;
import com.melmezo.travel.service.request.ConnectRequest;
import com.melmezo.travel.service.request.DefaultBgRequest;
import com.melmezo.travel.service.request.DelCommentRequest;
import com.melmezo.travel.service.request.DelPhotoCommentRequest;
import com.melmezo.travel.service.request.DelRecordsRequest;
import com.melmezo.travel.service.request.DelTrackPhotoRequest;
import com.melmezo.travel.service.request.DelTrackRequest;
import com.melmezo.travel.service.request.DelTravelRequest;
import com.melmezo.travel.service.request.EditRecordRequest;
import com.melmezo.travel.service.request.EditTrackRequest;
import com.melmezo.travel.service.request.EditTravelRequest;
import com.melmezo.travel.service.request.FansRequest;
import com.melmezo.travel.service.request.FeedBackRequest;
import com.melmezo.travel.service.request.FollowRequest;
import com.melmezo.travel.service.request.FollowsRequest;
import com.melmezo.travel.service.request.LatLngRequest;
import com.melmezo.travel.service.request.LocateRequest;
import com.melmezo.travel.service.request.LoginRequest;
import com.melmezo.travel.service.request.LogoutRequest;
import com.melmezo.travel.service.request.MsgRequest;
import com.melmezo.travel.service.request.MyTravelRequest;
import com.melmezo.travel.service.request.NeighborsRequest;
import com.melmezo.travel.service.request.NotifyRequest;
import com.melmezo.travel.service.request.PhotoCommentRequest;
import com.melmezo.travel.service.request.PhotoRequest;
import com.melmezo.travel.service.request.PhotoZanRequest;
import com.melmezo.travel.service.request.PlacePhotosRequest;
import com.melmezo.travel.service.request.PlaceTravelsAbroadRequest;
import com.melmezo.travel.service.request.PlaceTravelsDomesticRequest;
import com.melmezo.travel.service.request.PlacesRequest;
import com.melmezo.travel.service.request.PublishTravelRequest;
import com.melmezo.travel.service.request.RecommendAppRequest;
import com.melmezo.travel.service.request.RecordsRequest;
import com.melmezo.travel.service.request.RegisterRequest;
import com.melmezo.travel.service.request.SearchRequest;
import com.melmezo.travel.service.request.SetBadgeRequest;
import com.melmezo.travel.service.request.SetBgRequest;
import com.melmezo.travel.service.request.SetBindRequest;
import com.melmezo.travel.service.request.SetFaceRequest;
import com.melmezo.travel.service.request.SetTokenRequest;
import com.melmezo.travel.service.request.SetUserInfoRequest;
import com.melmezo.travel.service.request.SiteFriendRequest;
import com.melmezo.travel.service.request.SuggestRequest;
import com.melmezo.travel.service.request.TrackRequest;
import com.melmezo.travel.service.request.TravelRequest;
import com.melmezo.travel.service.request.TravelsOtherRequest;
import com.melmezo.travel.service.request.TravelsRecommendRequest;
import com.melmezo.travel.service.request.UnFollowRequest;
import com.melmezo.travel.service.request.UnbindRequest;
import com.melmezo.travel.service.request.UpdateSoundRequest;
import com.melmezo.travel.service.request.UpdateTrackRequest;
import com.melmezo.travel.service.request.UserInfoRequest;
import com.melmezo.travel.service.request.WallPhotosRequest;
import com.melmezo.travel.service.request.ZanRequest;
import com.melmezo.travel.service.request.ZansRequest;
import com.melmezo.travel.utils.StringUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and no explicit constructor, so every instance behaves the same. Each method
 * allocates its own request, connector and parser and drops them on return, so nothing carries
 * over between calls.
 */
public class TravelService {
	
	/**
	 * Generic POST to any endpoint when no dedicated request or parser class exists. The raw body
	 * is posted to url and parsed as a single JSON object. A body that is not a JSON object is
	 * reported as code 57, and an encoding failure as code 55.
	 */
	public JSONObject invokeCommon(String url,List<NameValuePair> paramList) throws ServiceException{
		try {
			// The caller supplies both the endpoint address and the parameter names, so nothing
			// here checks that the pair matches a real endpoint.
			BasePostRequest request = new CommonRequest(url,paramList);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			// The whole body is read into one string first, because the JSONObject constructor
			// needs the complete text rather than a stream.
			String jsonStr = StringUtils.converStreamToString(in);
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			// The empty message leaves the error code as the only detail the caller receives about
			// the bad body.
			throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,"");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		} 
	}
	
	/**
	 * Login is sent as a POST with the email and password passed to LoginRequest. Only the first
	 * parsed account is returned, and an empty result is reported as code 60.
	 */
	public LoginEntity invokeLogin(String email,String password) throws ServiceException{	
		try {
			BasePostRequest request = new LoginRequest(email,password);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			LoginParser parser = new LoginParser();
			ArrayList<LoginEntity> list = parser.executeToObject(in);
			// No null check comes before size(), so this path relies on LoginParser returning a
			// list, possibly empty, rather than null.
			if(list.size() <= 0){
				throw new ServiceException(ErrorCode.LOGIN_FAILED_ERROR);
			}else{
				// Any further accounts in the reply are ignored; only the first one is returned.
				return list.get(0);
			}
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Same flow as invokeLogin but with RegisterRequest, and it reads the reply with the same
	 * LoginParser. An empty reply also raises LOGIN_FAILED_ERROR, so a failed registration and a
	 * failed login carry the same error code. Any UnsupportedEncodingException raised while
	 * building or sending the POST becomes UNSUPPORT_ENCODING_UI_ERROR, as in every POST method
	 * here.
	 */
	public LoginEntity invokeRegister(String email,String name,String password) throws ServiceException{
		try {
			BasePostRequest request = new RegisterRequest(email,name,password);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			LoginParser parser = new LoginParser();
			ArrayList<LoginEntity> list = parser.executeToObject(in);
			if(list.size() <= 0){
				throw new ServiceException(ErrorCode.LOGIN_FAILED_ERROR);
			}else{
				return list.get(0);
			}
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * The value from CommonParser.executeToObject is discarded and true is returned once it
	 * completes. This method therefore reports failure only through an exception, never by
	 * returning false. Every other boolean method below has the same shape, except invokeUnbind.
	 */
	public boolean invokeLogout(String sessionId) throws ServiceException{
		try {
			BasePostRequest request = new LogoutRequest(sessionId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * GET form of the parse-then-return-true pattern. There is no try block because the method
	 * declares only ServiceException. Nothing on this GET path can therefore throw
	 * UnsupportedEncodingException as a checked exception.
	 */
	public boolean invokeCheckMail(String email) throws ServiceException{
		BaseGetRequest request = new CheckMailRequest(email);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		CommonParser parser = new CommonParser();
		parser.executeToObject(in);
		return true;
	}
	
	/**
	 * Signs in through an account on another site. Unlike invokeLogin, it does not throw on an
	 * empty reply. It scans the parsed list and returns the first entry that is not null. For
	 * example, a parsed list of [null, A] yields A, and a list of [B, C] yields B.
	 */
	public LoginEntity invokeConnect(String site,String siteUserId,String userName,String gender,String userFace,String sessionId) throws ServiceException{
		try {
			BasePostRequest request = new ConnectRequest(site,siteUserId,userName,gender,userFace,sessionId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			LoginParser parser = new LoginParser();
			ArrayList<LoginEntity> accounts = parser.executeToObject(in);
			// Guards against the parser handing back null, which invokeLogin does not allow for.
			if(accounts != null){
				for(int i=0;i<accounts.size();i++){
					LoginEntity entity = accounts.get(i);
					// Null slots are skipped rather than returned, so a leading null does not hide
					// a valid account later in the list.
					if(entity != null){
						return entity;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
		// Reached when the list is null, empty, or holds only nulls, so callers must treat a null
		// return as a failed connect.
		return null;
	}
	
	/**
	 * Sends the caller's session id together with the uid being looked up. The first parsed
	 * UserEntity is returned without an emptiness check, so with an empty list get(0) throws
	 * IndexOutOfBoundsException rather than a ServiceException.
	 */
	public UserEntity invokeUserInfo(String sessionId,String uid) throws ServiceException{
		try {
			BasePostRequest request = new UserInfoRequest(sessionId,uid);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			UserInfoParser parser = new UserInfoParser();
			return parser.executeToObject(in).get(0);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Mirror of invokeUnFollow; the two differ only in the request class. True means only that the
	 * reply was parsed without an exception.
	 */
	public boolean invokeFollow(String sessionId,String uid) throws ServiceException{
		try {
			BasePostRequest request = new FollowRequest(sessionId,uid);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Counterpart of invokeFollow, built with UnFollowRequest from the same session id and uid.
	 */
	public boolean invokeUnFollow(String sessionId,String uid) throws ServiceException{
		try {
			BasePostRequest request = new UnFollowRequest(sessionId,uid);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * The only method here that does not declare ServiceException. Every Exception is caught and
	 * turned into false, including ServiceException, UnsupportedEncodingException and runtime
	 * errors. The caller gets a plain success flag and no error code.
	 */
	public boolean invokeUnbind(String sessionId,String site){
		try {
			// UnbindRequest receives site first and sessionId second, the reverse of this method's
			// parameter order.
			BasePostRequest request = new UnbindRequest(site,sessionId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Returns one page of the follows list for uid. count and page go into FollowsRequest
	 * unchanged, and the parser's list is returned as is, so whatever FollowsParser yields for an
	 * empty page reaches the caller.
	 */
	public ArrayList<UserEntity> invokeFollows(String sessionId,String uid,int count,int page) throws ServiceException{
		try {
			BasePostRequest request = new FollowsRequest(sessionId,uid,count,page);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			FollowsParser parser = new FollowsParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Same paging contract as invokeFollows, but with FansRequest and FansParser. Both methods
	 * return ArrayList<UserEntity>, so callers can share list handling between them.
	 */
	public ArrayList<UserEntity> invokeFans(String sessionId,String uid,int count,int page) throws ServiceException{
		try {
			BasePostRequest request = new FansRequest(sessionId,uid,count,page);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			FansParser parser = new FansParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Sends no session id, only the keywords, over GET. The parsed users are returned without any
	 * filtering here.
	 */
	public ArrayList<UserEntity> invokeSearch(String keywords) throws ServiceException{
		BaseGetRequest request = new SearchRequest(keywords);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		SearchParser parser = new SearchParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * uids travels to SiteFriendRequest as a single string, together with the site name and the
	 * caller's session.
	 */
	public ArrayList<UserEntity> invokeSiteFriend(String sessionId,String site,String uids) throws ServiceException{
		try {
			BasePostRequest request = new SiteFriendRequest(sessionId,site,uids);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			SiteFriendParser parser = new SiteFriendParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Sends only the cell string; no session id is part of this POST.
	 */
	public ArrayList<UserEntity> invokeCellFriend(String cell) throws ServiceException{
		try {
			BasePostRequest request = new CellFriendRequest(cell);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CellFriendParser parser = new CellFriendParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * name and sex are sent together in one POST. Success is reported as true once the reply
	 * parses, as in invokeLogout.
	 */
	public boolean invokeSetUserInfo(String sessionId,String name,String sex) throws ServiceException{
		try {
			BasePostRequest request = new SetUserInfoRequest(sessionId,name,sex);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns the face value read back from the reply, not the argument that was sent.
	 */
	public String invokeSetFace(String sessionId,String face) throws ServiceException{
		try {
			BasePostRequest request = new SetFaceRequest(sessionId,face);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			UserFaceParser parser = new UserFaceParser();
			List<UserEntity> userFaceList = parser.executeToObject(in);
			// An empty parsed list gives null; a list of two users gives the first user's
			// getFace(), and the second is ignored.
			return (userFaceList.size()==0)?null:userFaceList.get(0).getFace();
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * mobile_bg is forwarded to SetBgRequest unchanged. The reply is parsed only to surface errors
	 * as exceptions, so the return is always true when the method returns normally.
	 */
	public boolean invokeSetBg(String sessionId,String mobile_bg) throws ServiceException{
		try {
			BasePostRequest request = new SetBgRequest(sessionId,mobile_bg);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * The token string reaches SetTokenRequest untouched, and nothing from the reply is read back.
	 */
	public boolean invokeSetToken(String sessionId,String token) throws ServiceException{
		try {
			BasePostRequest request = new SetTokenRequest(sessionId,token);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * badge is passed as a string, so any number the caller has must be converted before this
	 * call.
	 */
	public boolean invokeSetBadge(String sessionId,String badge) throws ServiceException{
		try {
			BasePostRequest request = new SetBadgeRequest(sessionId,badge);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	/**
	 * Same parse-and-return-true flow as the other setters, with mobile_bind as the only value
	 * besides the session id.
	 */
	public boolean invokeSetBind(String sessionId,String mobile_bind) throws ServiceException{
		try {
			BasePostRequest request = new SetBindRequest(sessionId,mobile_bind);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * The overload without uid sends TravelsRecommendRequest. Java picks between the two
	 * invokeTravels methods by argument count alone, so adding a String first switches the
	 * endpoint.
	 */
	public ArrayList<TravelEntity> invokeTravels(int count, int page) throws ServiceException {
		BaseGetRequest request = new TravelsRecommendRequest(count, page);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		TravelsParser parser = new TravelsParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * Overload with uid: it sends TravelsOtherRequest but parses with the same TravelsParser, so
	 * both overloads return the same entity type.
	 */
	public ArrayList<TravelEntity> invokeTravels(String uid,int count, int page) throws ServiceException {
		BaseGetRequest request = new TravelsOtherRequest(uid,count, page);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		TravelsParser parser = new TravelsParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * Expects at least one travel in the reply. With an empty list, get(0) throws
	 * IndexOutOfBoundsException, which is unchecked and not a ServiceException.
	 */
	public TravelEntity invokeTravel(String travelId) throws ServiceException{
		BaseGetRequest request = new TravelRequest(travelId);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		TravelParser parser = new TravelParser();
		return parser.executeToObject(in).get(0);
	}
	
	/**
	 * Returns getResult() of the first parsed entry. An empty reply makes get(0) throw, as in
	 * invokeTravel.
	 */
	public String invokeDefaultBg() throws ServiceException{
		BaseGetRequest request = new DefaultBgRequest();
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		DefaultBgParser parser = new DefaultBgParser();
		return parser.executeToObject(in).get(0).getResult();
	}
	
	/**
	 * type is forwarded to PlacesRequest as is; no range is checked here.
	 */
	public ArrayList<PlaceEntity> invokePlaces(int type) throws ServiceException {
		BaseGetRequest request = new PlacesRequest(type);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		PlacesParser parser = new PlacesParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * The overload with placeId uses PlaceTravelsDomesticRequest, while the one without it uses
	 * PlaceTravelsAbroadRequest. Passing a placeId therefore also chooses which request class is
	 * built.
	 */
	public ArrayList<TravelEntity> invokePlaceTravels(String placeId,
			int count, int page) throws ServiceException {
		BaseGetRequest request = new PlaceTravelsDomesticRequest(placeId,count,page);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		TravelsParser parser = new TravelsParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * Takes only paging values, and the request class it builds is fixed.
	 */
	public ArrayList<TravelEntity> invokePlaceTravels(
			int count, int page) throws ServiceException {
		BaseGetRequest request = new PlaceTravelsAbroadRequest(count,page);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		TravelsParser parser = new TravelsParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * Reuses the place-photo request but parses it with CommonCountParser, so it returns only the
	 * int that parser reads, never the photos themselves.
	 */
	public int invokePlacePhotoCount(String placeId) throws ServiceException {
		// The fixed 10 and 1 fill the count and page arguments that PlacePhotosRequest requires.
		// They do not affect which parser runs.
		BaseGetRequest request = new PlacePhotosRequest(placeId, 10, 1);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		CommonCountParser parser = new CommonCountParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * The same request as invokePlacePhotoCount, with caller-chosen paging. Here PhotosParser
	 * turns the reply into entities.
	 */
	public ArrayList<PhotoEntity> invokePlacePhotos(String placeId,int count, int page) throws ServiceException{
		BaseGetRequest request = new PlacePhotosRequest(placeId, count, page);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		PhotosParser parser = new PhotosParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * Follows the paging shape of invokePlacePhotos, but the request is keyed by userId. Both
	 * methods share PhotosParser.
	 */
	public ArrayList<PhotoEntity> invokeWallPhotos(String userId,int count, int page) throws ServiceException{
		BaseGetRequest request = new WallPhotosRequest(userId, count, page);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		PhotosParser parser = new PhotosParser();
		return parser.executeToObject(in);
	}
	
	/**
	 * Although it takes a single photoId, it returns the whole list from PhotosParser. Callers
	 * wanting one photo must read element 0 themselves and handle an empty list.
	 */
	public ArrayList<PhotoEntity> invokePhoto(String sessionId,String photoId) throws ServiceException{
		try {
			BasePostRequest request = new PhotoRequest(sessionId, photoId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			PhotosParser parser = new PhotosParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns the int produced by ZanParser. invokeZan uses the same parser, so both report their
	 * result in the same form.
	 */
	public int invokePhotoZan(String sessionId,String photoId) throws ServiceException{
		try {
			BasePostRequest request = new PhotoZanRequest(sessionId, photoId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			ZanParser parser = new ZanParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns the comment the server sends back after posting. replyId and hfUserId are forwarded
	 * as given, with no null checks here.
	 */
	public CommentEntity invokePhotoComment(String sessionId,String photoId,String content,String replyId,String hfUserId) throws ServiceException{
		try {
			BasePostRequest request = new PhotoCommentRequest(sessionId, photoId,content,replyId,hfUserId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommentParser parser = new CommentParser();
			ArrayList<CommentEntity> list = parser.executeToObject(in);
			// An empty parse raises JSON_PARSE_ERROR without a message argument. invokeAddRecord
			// uses the same code but passes an empty message.
			if(list.size() <= 0){
				throw new ServiceException(ErrorCode.JSON_PARSE_ERROR);
			}else{
				return list.get(0);
			}
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	/**
	 * Deletes by commentId alone, and success is the usual true-after-parse.
	 */
	public boolean invokeDelPhotoComment(String sessionId,String commentId) throws ServiceException{
		try {
			BasePostRequest request = new DelPhotoCommentRequest(sessionId, commentId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	//游记API
	public ArrayList<TravelEntity> invokeMyTravels(String sessionId, int count, int page) throws ServiceException {
		// Unlike the public GET lists, this travel list is fetched by POST with the caller's
		// session id. The session and paging values go into MyTravelRequest unchanged.
		try {
			BasePostRequest request = new MyTravelRequest(sessionId, count, page);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			TravelsParser parser = new TravelsParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns getResult() of the first AddTravelParser entry as a String. An empty reply makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public String invokeAddTravel(String sessionId,String title,String from,String status) throws ServiceException{
		try {
			BasePostRequest request = new AddTravelRequest(sessionId,title,from,status);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			AddTravelParser parser = new AddTravelParser();
			return parser.executeToObject(in).get(0).getResult();
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * All five values go into EditTravelRequest in one call. cover and status are plain strings,
	 * checked only by whatever the request class does.
	 */
	public boolean invokeEditTravel(String sessionId,String travelId,String title,String cover,String status) throws ServiceException{
		try {
			BasePostRequest request = new EditTravelRequest(sessionId,travelId,title,cover,status);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Removes the travel identified by travelId for this session. It returns true once the reply
	 * parses.
	 */
	public boolean invokeDelTravel(String sessionId,String travelId) throws ServiceException{
		try {
			BasePostRequest request = new DelTravelRequest(sessionId,travelId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Has the same parameters and flow as invokeDelTravel; only the request class differs.
	 */
	public boolean invokePublishTravel(String sessionId,String travelId) throws ServiceException{
		try {
			BasePostRequest request = new PublishTravelRequest(sessionId,travelId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}

	//游记详情API
	public ArrayList<RecordEntity> invokeRecords(String sessionId,String travelId,String inc) throws ServiceException{
		// inc is passed through as a string alongside the travel id. The parsed records are
		// returned without any emptiness check.
		try {
			BasePostRequest request = new RecordsRequest(sessionId,travelId,inc);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			RecordsParser parser = new RecordsParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			// Prints the stack trace before wrapping. Only this method and invokeAddRecord log
			// before rethrowing.
			e.printStackTrace();
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Reads the reply with RecordsParser, the same parser as the list call, and returns the first
	 * record it finds. The server's copy therefore comes back rather than the entity that was
	 * passed in.
	 */
	public RecordEntity invokeAddRecord(String sessionId,RecordEntity entity) throws ServiceException{
		try {
			BasePostRequest request = new AddRecordRequest(sessionId,entity);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			RecordsParser parser = new RecordsParser();
			ArrayList<RecordEntity> recordList = parser.executeToObject(in);
			// An empty parse raises JSON_PARSE_ERROR with an empty message, so a missing record is
			// reported like a malformed reply.
			if(recordList.size() <= 0){
				throw new ServiceException(ErrorCode.JSON_PARSE_ERROR,"");
			}else{
				return recordList.get(0);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Sends the whole RecordEntity through EditRecordRequest and keeps nothing from the reply. Any
	 * values the server changes are not returned to the caller.
	 */
	public boolean invokeEditRecord(String sessionId,RecordEntity entity) throws ServiceException{
		try {
			BasePostRequest request = new EditRecordRequest(sessionId,entity);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Deletes a record by recordId through DelRecordsRequest. It returns true once the reply
	 * parses.
	 */
	public boolean invokeDelRecord(String sessionId,String recordId) throws ServiceException{
		try {
			BasePostRequest request = new DelRecordsRequest(sessionId,recordId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Both travelId and recordId go into ZanRequest. The int comes straight from ZanParser, with
	 * no further handling here.
	 */
	public int invokeZan(String sessionId,String travelId,String recordId) throws ServiceException{
		try {
			BasePostRequest request = new ZanRequest(sessionId,travelId,recordId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			ZanParser parser = new ZanParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * ZansRequest is built only from travelId and recordId. The parsed ZansUserEntity list is
	 * returned unchanged.
	 */
	public ArrayList<ZansUserEntity> invokeZans(String sessionId,String travelId,String recordId) throws ServiceException{
		try {
			BasePostRequest request = new ZansRequest(travelId, recordId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			ZansParser parser = new ZansParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Posts a comment with an optional voice value next to the text. It then returns the comment
	 * parsed back from the reply.
	 */
	public CommentEntity invokeComment(String sessionId,String travelId,String recordId,String content,String replyId,String hfUserId,String voice) throws ServiceException{	
		try {
			BasePostRequest request = new CommentRequest(sessionId,travelId,recordId,content,replyId,hfUserId,voice);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommentParser parser = new CommentParser();
			ArrayList<CommentEntity> list = parser.executeToObject(in);
			// Like invokePhotoComment, an empty reply becomes JSON_PARSE_ERROR with no message.
			if(list.size() <= 0){
				throw new ServiceException(ErrorCode.JSON_PARSE_ERROR);
			}else{
				return list.get(0);
			}
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Deletes a record comment by commentId; photo comments use invokeDelPhotoComment instead.
	 */
	public boolean invokeDelComment(String sessionId,String commentId) throws ServiceException{
		try {
			BasePostRequest request = new DelCommentRequest(sessionId, commentId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Sends no session id, only travelId and recordId. The list from CommentsParser is returned as
	 * is.
	 */
	public ArrayList<CommentEntity> invokeComments(String travelId,String recordId) throws ServiceException{
		try {
			BasePostRequest request = new CommentsRequest(travelId,recordId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommentsParser parser = new CommentsParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * sound is forwarded as a string for this travel. The reply is only parsed, and true is
	 * returned.
	 */
	public boolean invokeUpdateSound(String sessionId,String travelId,String sound) throws ServiceException {
		try {
			BasePostRequest request = new UpdateSoundRequest(sessionId,travelId,sound);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * track is sent as a single string for the travel. Any encoding of the route inside it is
	 * handled outside this method.
	 */
	public boolean invokeUpdateTrack(String sessionId,String travelId,String track) throws ServiceException{
		try {
			BasePostRequest request = new UpdateTrackRequest(sessionId,travelId,track);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * The overload with time posts LocateRequest and returns only a success flag. Because it
	 * shares the name invokeLocate with the next method, Java tells the two apart by argument
	 * count.
	 */
	public boolean invokeLocate(String sessionId, String lat,String lng,String time) throws ServiceException{
		try {
			BasePostRequest request = new LocateRequest(sessionId,lat,lng,time);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * The overload without time sends NeighborsRequest instead and returns users from
	 * NeighborsParser. Dropping the time argument changes both the request and the return type.
	 */
	public ArrayList<UserEntity> invokeLocate(String sessionId, String lat,String lng) throws ServiceException{
		try {
			BasePostRequest request = new NeighborsRequest(sessionId,lat,lng);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			NeighborsParser parser = new NeighborsParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	//消息API
	public int invokeCheckMsg(String sessionId) throws ServiceException{
		// Returns the int from CheckMsgParser unchanged, and the session id is its only input.
		try {
			BasePostRequest request = new CheckMsgRequest(sessionId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CheckMsgParser parser = new CheckMsgParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Pages through notifications with count and page. The list from NotifyParser is returned as
	 * is.
	 */
	public ArrayList<NotifyEntity> invokeNotify(String sessionId,int count, int page) throws ServiceException{
		try {
			BasePostRequest request = new NotifyRequest(sessionId,count,page);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			NotifyParser parser = new NotifyParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Same paging contract as invokeNotify, but it uses MsgRequest and returns MsgEntity items.
	 */
	public ArrayList<MsgEntity> invokeMsg(String sessionId,int count, int page) throws ServiceException{
		try {
			BasePostRequest request = new MsgRequest(sessionId,count,page);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			MsgParser parser = new MsgParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * content and voice are both forwarded to AddMsgRequest. Success is reported as true once the
	 * reply parses.
	 */
	public boolean invokeAddMsg(String sessionId,String toUserId,String content,String voice) throws ServiceException{
		try {
			BasePostRequest request = new AddMsgRequest(sessionId,toUserId,content,voice);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	//轨迹API
	public ArrayList<TrackEntity> invokeTrack(String uid, int count,int page) throws ServiceException{
		// Keyed by uid with paging values and no session id, yet sent by POST. TracksParser
		// supplies the returned list.
		try {
			BasePostRequest request = new TrackRequest(uid,count,page);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			TracksParser parser = new TracksParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns the first entity from AddTrackParser. An empty reply makes get(0) throw
	 * IndexOutOfBoundsException rather than a ServiceException.
	 */
	public TrackEntity invokeAddTrack(String sessionId,String address,String title,String lat,String lng,String btime,String evaluate) throws ServiceException{
		try {
			BasePostRequest request = new AddTrackRequest(sessionId,address,title,lat,lng,btime,evaluate);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			AddTrackParser parser = new AddTrackParser();
			return parser.executeToObject(in).get(0);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Takes the same fields as invokeAddTrack plus trackId, and returns the first entity from
	 * EditTrackParser. The same get(0) rule applies on an empty reply.
	 */
	public TrackEntity invokeEditTrack(String sessionId,String trackId,String address,String title,String lat,String lng,String btime,String evaluate) throws ServiceException{
		try {
			BasePostRequest request = new EditTrackRequest(sessionId,trackId,address,title,lat,lng,btime,evaluate);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			EditTrackParser parser = new EditTrackParser();
			return parser.executeToObject(in).get(0);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Deletes a track by trackId, returning true after the reply parses.
	 */
	public boolean invokeDelTrack(String sessionId,String trackId) throws ServiceException{
		try {
			BasePostRequest request = new DelTrackRequest(sessionId, trackId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns the first entity from AddTrackPhotoParser. pic, lat, lng and bTime go into the
	 * request as strings without conversion here.
	 */
	public TrackPhotoEntity invokeAddTrackPhoto(String sessionId,String trackId,String pic,String lat,String lng,String bTime) throws ServiceException{
		try {
			BasePostRequest request = new AddTrackPhotoRequest(sessionId,trackId,pic,lat,lng,bTime);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			AddTrackPhotoParser parser = new AddTrackPhotoParser();
			return parser.executeToObject(in).get(0);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * photoId names the track photo to remove. The flow is the same delete-and-return-true as
	 * invokeDelTrack.
	 */
	public boolean invokeDelTrackPhoto(String sessionId,String photoId) throws ServiceException{
		try {
			BasePostRequest request = new DelTrackPhotoRequest(sessionId,photoId);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * lat and lng are POSTed as strings, with no session. The list comes from SubPlacesParser.
	 */
	public ArrayList<SubPlaceEntity> invokeLatLng(String lat,String lng) throws ServiceException{
		try {
			BasePostRequest request = new LatLngRequest(lat, lng);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			SubPlacesParser parser = new SubPlacesParser();
			return parser.executeToObject(in);
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Shares SubPlacesParser with invokeLatLng but sends a GET keyed by keyWord, so both return
	 * the same entity type.
	 */
	public ArrayList<SubPlaceEntity> invokeSuggest(String keyWord) throws ServiceException{
		BaseGetRequest request = new SuggestRequest(keyWord);
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		SubPlacesParser parser = new SubPlacesParser();
		return parser.executeToObject(in);
	}

	/**
	 * content and from are forwarded with the session id. True is returned once the reply parses.
	 */
	public boolean invokeFeedBack(String sessionId,String content,String from) throws ServiceException{
		try {
			BasePostRequest request = new FeedBackRequest(sessionId, content,from);
			BaseHttpPostConnector connector = new HttpPostConnector(request);
			InputStream in = connector.getPostResponse();
			CommonParser parser = new CommonParser();
			parser.executeToObject(in);
			return true;
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(ErrorCode.UNSUPPORT_ENCODING_UI_ERROR,"");
		}
	}
	
	/**
	 * Returns the first VersionEntity in the reply. If the reply parses to an empty list, get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public VersionEntity invokeCheckUpdate() throws ServiceException{
		BaseGetRequest request = new CheckUpdateRequest();
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		VersionParser parser = new VersionParser();
		return parser.executeToObject(in).get(0);
	}
	
	/**
	 * A GET with no arguments. The list from RecommendAppParser is returned unchanged.
	 */
	public ArrayList<AppEntity> invokeRecommendApp() throws ServiceException{
		BaseGetRequest request = new RecommendAppRequest();
		BaseHttpGetConnector connector = new HttpGetConnector(request);
		InputStream in = connector.getGetResponse();
		RecommendAppParser parser = new RecommendAppParser();
		return parser.executeToObject(in);
	}
}
