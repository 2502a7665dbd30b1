/*
 * Carries one set of navigation data as eight separate lists: SegBean segments, plus bifurcation,
 * cameral, junction, laneConnection, motorwaySign, segPoiRelation and trafficSign entries. Each
 * list is stored and returned by reference and reads null if it was never set. No cross-list
 * lookup or consistency check happens here, so the code reading the lists must match entries
 * itself.
 */
package com.dorlanor.bean;

import com.common.jnibean.SegBean;
import com.dorlanor.bean.navdata.BifurcationBean;
import com.dorlanor.bean.navdata.CameralBean;
import com.dorlanor.bean.navdata.JunctionBaen;
import com.dorlanor.bean.navdata.LaneConnectionBean;
import com.dorlanor.bean.navdata.MotorwaySignBean;
import com.dorlanor.bean.navdata.SegPoiRelationBean;
import com.dorlanor.bean.navdata.TrafficSignBean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes each list together with its elements, so every element type and every
 * list implementation placed here must also be Serializable. Otherwise writeObject throws
 * NotSerializableException.
 */
public class NavDataBean implements Serializable{
	private List<SegBean> lseg;
	private List<BifurcationBean> bifurcation;
	private List<CameralBean> cameral;
	private List<JunctionBaen> junction;
	private List<LaneConnectionBean> laneConnection;
	private List<MotorwaySignBean> motorwaySign;
	private List<SegPoiRelationBean> segPoiRelation;
	private List<TrafficSignBean> trafficSign;
	
	public List<SegBean> getLseg() {
		return lseg;
	}
	public void setLseg(List<SegBean> lseg) {
		this.lseg = lseg;
	}
	public List<BifurcationBean> getBifurcation() {
		return bifurcation;
	}
	public void setBifurcation(List<BifurcationBean> bifurcation) {
		this.bifurcation = bifurcation;
	}
	public List<CameralBean> getCameral() {
		return cameral;
	}
	public void setCameral(List<CameralBean> cameral) {
		this.cameral = cameral;
	}
	public List<JunctionBaen> getJunction() {
		return junction;
	}
	public void setJunction(List<JunctionBaen> junction) {
		this.junction = junction;
	}
	public List<LaneConnectionBean> getLaneConnection() {
		return laneConnection;
	}
	public void setLaneConnection(List<LaneConnectionBean> laneConnection) {
		this.laneConnection = laneConnection;
	}
	public List<MotorwaySignBean> getMotorwaySign() {
		return motorwaySign;
	}
	public void setMotorwaySign(List<MotorwaySignBean> motorwaySign) {
		this.motorwaySign = motorwaySign;
	}
	public List<SegPoiRelationBean> getSegPoiRelation() {
		return segPoiRelation;
	}
	public void setSegPoiRelation(List<SegPoiRelationBean> segPoiRelation) {
		this.segPoiRelation = segPoiRelation;
	}
	public List<TrafficSignBean> getTrafficSign() {
		return trafficSign;
	}
	public void setTrafficSign(List<TrafficSignBean> trafficSign) {
		this.trafficSign = trafficSign;
	}
	
}
