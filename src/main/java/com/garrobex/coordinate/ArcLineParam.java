/*
 * Converts an arc's parameters to and from a compact JSON object for Gson, using short key
 * strings. read walks the object key by key in any order and stores each value in a new ArcPara.
 * It routes coordinates to point slot 0 (start), 1 (middle), 2 (end) or 3 (circle centre). write
 * first emits the drawing method under "MD", then only the fields that method uses, so a written
 * object holds a subset of the keys read understands. Renaming any key string stops read from
 * recognising JSON written under the old name.
 */
package com.garrobex.coordinate;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garrobex.databases.LineStraightLine;

import java.io.IOException;

/**
 * As a Gson TypeAdapter, it serializes ArcPara through the explicit keys below rather than through
 * Gson's reflection on its fields, wherever Gson uses this adapter for that type.
 */
public class ArcLineParam extends TypeAdapter<LineStraightLine.ArcPara>
{
	//起点点名
	private static final String KEY_START_POINT_NAME = "N";
	//起点点号
	private static final String KEY_START_POINT_CODE = "C";
	//起点X
	private static final String KEY_START_POINT_X = "X";
	//起点Y
	private static final String KEY_START_POINT_Y = "Y";
	//起点H
	private static final String KEY_START_POINT_H = "H";
	//起点A
	private static final String KEY_START_POINT_HEIGHT = "A";
	//起点L
	private static final String KEY_START_POINT_LAT = "L";
	//起点O
	private static final String KEY_START_POINT_LON = "O";
	
	//中间点点名
	private static final String KEY_MIDDLE_POINT_NAME = "M_N";
	//中间点点号
	private static final String KEY_MIDDLE_POINT_CODE = "M_C";
	//中间点X
	private static final String KEY_MIDDLE_POINT_X = "M_X";
	//中间点Y
	private static final String KEY_MIDDLE_POINT_Y = "M_Y";
	//中间点H
	private static final String KEY_MIDDLE_POINT_H = "M_H";
	//中间点A
	private static final String KEY_MIDDLE_POINT_HEIGHT = "M_A";
	//中间点L
	private static final String KEY_MIDDLE_POINT_LAT = "M_L";
	//中间点O
	private static final String KEY_MIDDLE_POINT_LON = "M_O";
	
	//终点点名
	private static final String KEY_END_POINT_NAME = "E_N";
	//终点点号
	private static final String KEY_END_POINT_CODE = "E_C";
	//终点X
	private static final String KEY_END_POINT_X = "E_X";
	//终点Y
	private static final String KEY_END_POINT_Y = "E_Y";
	//终点H
	private static final String KEY_END_POINT_H = "E_H";
	//终点A
	private static final String KEY_END_POINT_HEIGHT = "E_A";
	//终点L
	private static final String KEY_END_POINT_LAT = "E_L";
	//终点O
	private static final String KEY_END_POINT_LON = "E_O";
	//方向角
	private static final String KEY_ANGLE_1POINT = "1_A";
	//方向距离
	private static final String KEY_DISTANCE_1POINT = "1_D";
	//半径
	private static final String KEY_RADIUS_2POINT = "2_R";
	//偏离方向
	private static final String KEY_DIRECT_2POINT = "2_D";
	//圆心点名
	private static final String KEY_CIRCLE_POINT_NAME = "C_N";
	//圆心点号
	private static final String KEY_CIRCLE_POINT_CODE = "C_C";
	//圆心X
	private static final String KEY_CIRCLE_POINT_X = "C_X";
	//圆心Y
	private static final String KEY_CIRCLE_POINT_Y = "C_Y";
	//圆心H
	private static final String KEY_CIRCLE_POINT_H = "C_H";
	//圆心Height
	private static final String KEY_CIRCLE_POINT_HEIGHT = "C_A";
	//圆心L
	private static final String KEY_CIRCLE_POINT_LAT = "C_L";
	//圆心O
	private static final String KEY_CIRCLE_POINT_LON = "C_O";
	//绘制方法
	private static final String KEY_METHOD = "MD";
	
	/**
	 * Builds the ArcPara from one JSON object; the reader must be positioned at the object's
	 * opening brace, and it is left just past the closing brace.
	 */
	@Override
	public LineStraightLine.ArcPara read(JsonReader reader) throws IOException
	{
		// Fields whose keys are absent keep whatever the no-argument constructor gives them; for
		// example, a kind 3 object sets no middle or end point.
		final LineStraightLine.ArcPara dArcPara = new LineStraightLine.ArcPara();
		reader.beginObject();
		// Key order does not matter, since each key is handled on its own; a repeated key
		// overwrites the earlier value.
		while(reader.hasNext())
		{
			final String sTmpKeyName = reader.nextName();
			// Every key must be one of the constants above. Only the matching case consumes the
			// value after a name, and the next nextName call needs that value already read.
			switch(sTmpKeyName)
			{
				case KEY_START_POINT_NAME:
				{
					dArcPara.setStartPointName(reader.nextString());
					break;
				}
				case KEY_START_POINT_CODE:
				{
					dArcPara.setStartPointCode(reader.nextString());
					break;
				}
				case KEY_START_POINT_X:
				{
					// The second argument selects the point slot: 0 is the start point, as in the
					// other start-point cases.
					dArcPara.setPointX(reader.nextDouble(), 0);
					break;
				}
				case KEY_START_POINT_Y:
				{
					dArcPara.setPointY(reader.nextDouble(), 0);
					break;
				}
				case KEY_START_POINT_H:
				{
					dArcPara.setPointH(reader.nextDouble(), 0);
					break;
				}
				case KEY_START_POINT_LAT:
				{
					dArcPara.setPointLat(reader.nextDouble(), 0);
					break;
				}
				case KEY_START_POINT_LON:
				{
					dArcPara.setPointLon(reader.nextDouble(), 0);
					break;
				}
				case KEY_START_POINT_HEIGHT:
				{
					dArcPara.setPointHeight(reader.nextDouble(), 0);
					break;
				}
				case KEY_MIDDLE_POINT_NAME:
				{
					dArcPara.setMidPointName(reader.nextString());
					break;
				}
				case KEY_MIDDLE_POINT_CODE:
				{
					dArcPara.setMidPointCode(reader.nextString());
					break;
				}
				case KEY_MIDDLE_POINT_X:
				{
					// Slot 1 holds the middle point, which write emits only for kinds 1 and 6.
					dArcPara.setPointX(reader.nextDouble(), 1);
					break;
				}
				case KEY_MIDDLE_POINT_Y:
				{
					dArcPara.setPointY(reader.nextDouble(), 1);
					break;
				}
				case KEY_MIDDLE_POINT_H:
				{
					dArcPara.setPointH(reader.nextDouble(), 1);
					break;
				}
				case KEY_MIDDLE_POINT_LAT:
				{
					dArcPara.setPointLat(reader.nextDouble(), 1);
					break;
				}
				case KEY_MIDDLE_POINT_LON:
				{
					dArcPara.setPointLon(reader.nextDouble(), 1);
					break;
				}
				case KEY_MIDDLE_POINT_HEIGHT:
				{
					dArcPara.setPointHeight(reader.nextDouble(), 1);
					break;
				}
				case KEY_END_POINT_NAME:
				{
					dArcPara.setEndPointName(reader.nextString());
					break;
				}
				case KEY_END_POINT_CODE:
				{
					dArcPara.setEndPointCode(reader.nextString());
					break;
				}
				case KEY_END_POINT_X:
				{
					// Slot 2 holds the end point.
					dArcPara.setPointX(reader.nextDouble(), 2);
					break;
				}
				case KEY_END_POINT_Y:
				{
					dArcPara.setPointY(reader.nextDouble(), 2);
					break;
				}
				case KEY_END_POINT_H:
				{
					dArcPara.setPointH(reader.nextDouble(), 2);
					break;
				}
				case KEY_END_POINT_LAT:
				{
					dArcPara.setPointLat(reader.nextDouble(), 2);
					break;
				}
				case KEY_END_POINT_LON:
				{
					dArcPara.setPointLon(reader.nextDouble(), 2);
					break;
				}
				case KEY_END_POINT_HEIGHT:
				{
					dArcPara.setPointHeight(reader.nextDouble(), 2);
					break;
				}
				case KEY_CIRCLE_POINT_NAME:
				{
					dArcPara.setCirclePointName(reader.nextString());
					break;
				}
				case KEY_CIRCLE_POINT_CODE:
				{
					dArcPara.setCirclePointCode(reader.nextString());
					break;
				}
				case KEY_CIRCLE_POINT_X:
				{
					// Slot 3 holds the circle centre, which write emits for kinds 4 and 5.
					dArcPara.setPointX(reader.nextDouble(), 3);
					break;
				}
				case KEY_CIRCLE_POINT_Y:
				{
					dArcPara.setPointY(reader.nextDouble(), 3);
					break;
				}
				case KEY_CIRCLE_POINT_H:
				{
					dArcPara.setPointH(reader.nextDouble(), 3);
					break;
				}
				case KEY_CIRCLE_POINT_LAT:
				{
					dArcPara.setPointLat(reader.nextDouble(), 3);
					break;
				}
				case KEY_CIRCLE_POINT_LON:
				{
					dArcPara.setPointLon(reader.nextDouble(), 3);
					break;
				}
				case KEY_CIRCLE_POINT_HEIGHT:
				{
					dArcPara.setPointHeight(reader.nextDouble(), 3);
					break;
				}
				case KEY_ANGLE_1POINT:
				{
					// Angle and distance are written only for kind 3.
					dArcPara.setfAngle(reader.nextDouble());
					break;
				}
				case KEY_DISTANCE_1POINT:
				{
					dArcPara.setfDistance(reader.nextDouble());
					break;
				}
				case KEY_DIRECT_2POINT:
				{
					// Read as an int and paired with the radius, both of which write emits for
					// kind 2.
					dArcPara.setiDirection(reader.nextInt());
					break;
				}
				case KEY_RADIUS_2POINT:
				{
					dArcPara.setfRadius(reader.nextDouble());
					break;
				}
				case KEY_METHOD:
				{
					// The kind is read as an int. It decides which other keys write emitted, but
					// read does not check that the keys present match it.
					dArcPara.setiArcKind(reader.nextInt());
					break;
				}
			}
		}
		// Consumes the closing brace so the caller's reader continues with the token after this
		// object.
		reader.endObject();
		return dArcPara;
	}
	/**
	 * Writes one JSON object whose keys depend on getiArcKind. Kinds 1 and 6 give start, middle
	 * and end points; 2 gives start and end points plus radius and direction; 3 gives the start
	 * point plus angle and distance; 4 and 5 give the circle centre; any other kind gives only
	 * "MD".
	 */
	@Override
	public void write(JsonWriter writer, LineStraightLine.ArcPara para) throws IOException
	{
		final LineStraightLine.ArcPara dArcPara = para;
		writer.beginObject();
		// Written for every kind, so even a kind matching no branch, such as 0, still produces
		// {"MD":0}.
		writer.name(KEY_METHOD).value(dArcPara.getiArcKind());
		// Kinds 1 and 6 share the same three-point layout: start in slot 0, middle in slot 1 and
		// end in slot 2.
		if(dArcPara.getiArcKind() == 1 || dArcPara.getiArcKind() == 6)
		{
			writer.name(KEY_START_POINT_NAME).value(dArcPara.getStartPointName());
			writer.name(KEY_START_POINT_CODE).value(dArcPara.getStartPointCode());
			writer.name(KEY_START_POINT_X).value(dArcPara.getPointX(0));
			writer.name(KEY_START_POINT_Y).value(dArcPara.getPointY(0));
			writer.name(KEY_START_POINT_H).value(dArcPara.getPointH(0));
			writer.name(KEY_START_POINT_LAT).value(dArcPara.getPointLat(0));
			writer.name(KEY_START_POINT_LON).value(dArcPara.getPointLon(0));
			writer.name(KEY_START_POINT_HEIGHT).value(dArcPara.getPointHeight(0));
			
			// Middle-point keys carry the M_ prefix, while start-point keys have none.
			writer.name(KEY_MIDDLE_POINT_NAME).value(dArcPara.getMidPointName());
			writer.name(KEY_MIDDLE_POINT_CODE).value(dArcPara.getMidPointCode());
			writer.name(KEY_MIDDLE_POINT_X).value(dArcPara.getPointX(1));
			writer.name(KEY_MIDDLE_POINT_Y).value(dArcPara.getPointY(1));
			writer.name(KEY_MIDDLE_POINT_H).value(dArcPara.getPointH(1));
			writer.name(KEY_MIDDLE_POINT_LAT).value(dArcPara.getPointLat(1));
			writer.name(KEY_MIDDLE_POINT_LON).value(dArcPara.getPointLon(1));
			writer.name(KEY_MIDDLE_POINT_HEIGHT).value(dArcPara.getPointHeight(1));
			
			writer.name(KEY_END_POINT_NAME).value(dArcPara.getEndPointName());
			writer.name(KEY_END_POINT_CODE).value(dArcPara.getEndPointCode());
			writer.name(KEY_END_POINT_X).value(dArcPara.getPointX(2));
			writer.name(KEY_END_POINT_Y).value(dArcPara.getPointY(2));
			writer.name(KEY_END_POINT_H).value(dArcPara.getPointH(2));
			writer.name(KEY_END_POINT_LAT).value(dArcPara.getPointLat(2));
			writer.name(KEY_END_POINT_LON).value(dArcPara.getPointLon(2));
			writer.name(KEY_END_POINT_HEIGHT).value(dArcPara.getPointHeight(2));
		}
		else if(dArcPara.getiArcKind() == 2)
		{
			// Kind 2 skips the middle point and instead stores radius and direction under the 2_
			// keys.
			writer.name(KEY_START_POINT_NAME).value(dArcPara.getStartPointName());
			writer.name(KEY_START_POINT_CODE).value(dArcPara.getStartPointCode());
			writer.name(KEY_START_POINT_X).value(dArcPara.getPointX(0));
			writer.name(KEY_START_POINT_Y).value(dArcPara.getPointY(0));
			writer.name(KEY_START_POINT_H).value(dArcPara.getPointH(0));
			writer.name(KEY_START_POINT_LAT).value(dArcPara.getPointLat(0));
			writer.name(KEY_START_POINT_LON).value(dArcPara.getPointLon(0));
			writer.name(KEY_START_POINT_HEIGHT).value(dArcPara.getPointHeight(0));
			
			writer.name(KEY_END_POINT_NAME).value(dArcPara.getEndPointName());
			writer.name(KEY_END_POINT_CODE).value(dArcPara.getEndPointCode());
			writer.name(KEY_END_POINT_X).value(dArcPara.getPointX(2));
			writer.name(KEY_END_POINT_Y).value(dArcPara.getPointY(2));
			writer.name(KEY_END_POINT_H).value(dArcPara.getPointH(2));
			writer.name(KEY_END_POINT_LAT).value(dArcPara.getPointLat(2));
			writer.name(KEY_END_POINT_LON).value(dArcPara.getPointLon(2));
			writer.name(KEY_END_POINT_HEIGHT).value(dArcPara.getPointHeight(2));
			// Radius and direction follow the end point here, but read accepts them at any
			// position.
			writer.name(KEY_RADIUS_2POINT).value(dArcPara.getfRadius());
			writer.name(KEY_DIRECT_2POINT).value(dArcPara.getiDirection());
		}
		else if(dArcPara.getiArcKind() == 3)
		{
			// Kind 3 stores only the start point, with angle and distance under the 1_ keys.
			writer.name(KEY_START_POINT_NAME).value(dArcPara.getStartPointName());
			writer.name(KEY_START_POINT_CODE).value(dArcPara.getStartPointCode());
			writer.name(KEY_START_POINT_X).value(dArcPara.getPointX(0));
			writer.name(KEY_START_POINT_Y).value(dArcPara.getPointY(0));
			writer.name(KEY_START_POINT_H).value(dArcPara.getPointH(0));
			writer.name(KEY_START_POINT_LAT).value(dArcPara.getPointLat(0));
			writer.name(KEY_START_POINT_LON).value(dArcPara.getPointLon(0));
			writer.name(KEY_START_POINT_HEIGHT).value(dArcPara.getPointHeight(0));
			writer.name(KEY_ANGLE_1POINT).value(dArcPara.getfAngle());
			writer.name(KEY_DISTANCE_1POINT).value(dArcPara.getfDistance());
		}
		else if (dArcPara.getiArcKind() == 4) {
			// Kinds 4 and 5 write identical circle-centre fields from slot 3, so the two kinds
			// differ only in their MD value.
			writer.name(KEY_CIRCLE_POINT_NAME).value(dArcPara.getCirclePointName());
			writer.name(KEY_CIRCLE_POINT_CODE).value(dArcPara.getCircleCode());
			writer.name(KEY_CIRCLE_POINT_X).value(dArcPara.getPointX(3));
			writer.name(KEY_CIRCLE_POINT_Y).value(dArcPara.getPointY(3));
			writer.name(KEY_CIRCLE_POINT_H).value(dArcPara.getPointH(3));
			writer.name(KEY_CIRCLE_POINT_LAT).value(dArcPara.getPointLat(3));
			writer.name(KEY_CIRCLE_POINT_LON).value(dArcPara.getPointLon(3));
			writer.name(KEY_CIRCLE_POINT_HEIGHT).value(dArcPara.getPointHeight(3));
		} else if(dArcPara.getiArcKind() == 5){
			writer.name(KEY_CIRCLE_POINT_NAME).value(dArcPara.getCirclePointName());
			writer.name(KEY_CIRCLE_POINT_CODE).value(dArcPara.getCircleCode());
			writer.name(KEY_CIRCLE_POINT_X).value(dArcPara.getPointX(3));
			writer.name(KEY_CIRCLE_POINT_Y).value(dArcPara.getPointY(3));
			writer.name(KEY_CIRCLE_POINT_H).value(dArcPara.getPointH(3));
			writer.name(KEY_CIRCLE_POINT_LAT).value(dArcPara.getPointLat(3));
			writer.name(KEY_CIRCLE_POINT_LON).value(dArcPara.getPointLon(3));
			writer.name(KEY_CIRCLE_POINT_HEIGHT).value(dArcPara.getPointHeight(3));
		}
		// Closes the object even when the kind matched no branch, leaving an object that holds
		// only MD.
		writer.endObject();
	}
}
